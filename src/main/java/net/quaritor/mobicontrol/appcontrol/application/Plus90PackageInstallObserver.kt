/*
 * Captures the result of a package install session and lets other threads read it. Each read of
 * `intentSender` builds a sender through `IntentSenderFactory` whose callback stores the returned
 * `Intent` and wakes every thread waiting on this object's monitor. `hasResult` and `hasSucceeded`
 * read that intent under the same lock. The observer reports a fixed 90-second timeout.
 */
package net.quaritor.mobicontrol.appcontrol.application

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class Plus90PackageInstallObserver constructor(private val intentSenderFactory: IntentSenderFactory) : PackageObserver {

    /**
     * Holding the monitor is required for `notifyAll`, and it makes the stored intent visible to
     * the synchronized readers.
     */
    @Synchronized
    private fun setResultIntentAndNotify(resultIntent: Intent) {
        this.resultIntent = resultIntent
        (this as java.lang.Object).notifyAll()
    }

    override fun getTimeoutMillis(): Long =
            TimeUnit.SECONDS.toMillis(90L)

    val intentSender: IntentSender
        get() = intentSenderFactory.createIntentSender { setResultIntentAndNotify(it) }

    @Synchronized
    override fun hasResult(): Boolean = resultIntent != null

    @Synchronized
    override fun hasSucceeded(): Boolean = resultIntent?.let { isStatusSuccess(it) } == true

    private var resultIntent: Intent? = null

    companion object {
        private val LOGGER = LoggerFactory.getLogger(Plus90PackageInstallObserver::class.java)

        private fun isStatusSuccess(intent: Intent): Boolean {
            val targetPackageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME)
            // A missing status extra reads as -1, which never equals `STATUS_SUCCESS`.
            val rawResult = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
            LOGGER.debug("targetPackageName: {} | rawResult: {} | statusMessage: {}", targetPackageName, rawResult,
                    intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
            return rawResult == PackageInstaller.STATUS_SUCCESS
        }
    }
}
