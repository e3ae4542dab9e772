/*
 * Runs an on-mount storage scan as a WorkManager coroutine worker and reports its progress and
 * results to the app through broadcasts limited to its own package. The companion schedules one
 * delayed one-time request under SCAN_ON_MOUNT_WORKER_TAG, and skips it when a tagged worker is
 * already running or enqueued. doWork starts the scan with a ScanResponse callback, then blocks an
 * IO thread on a one-count latch until ResponseScanFinished releases it. The latch, callback and
 * start time are shared between doWork and the callbacks, so doWork sets them before the scan
 * starts.
 */
package com.lantavia.scanner

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import clock.Clock
import com.bd.android.shared.BDUtils
import com.bd.android.shared.getSafeWMInstance
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BDScanOnMountWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    private var scanner: Scanner? = null
    /**
     * Created with a count of one in each doWork run and counted down only in
     * ResponseScanFinished, which is what lets doWork return after a scan.
     */
    private var countDownLatch: CountDownLatch? = null
    private var scanResponse: ScanResponse? = null
    /**
     * Elapsed-realtime at scan start, used for the duration attached to the final result
     * broadcast.
     */
    private var startTime: Long = 0

    private inner class ScanResponse : IResponseScan {
        override fun ResponseScanInProgress(
            progressType: Int,
            packageOrPath: String,
            progressPercent: Int
        ) {
            sendBroadcast(progressType, packageOrPath, progressPercent)
        }

        override fun ResponseScanFinished(results: ArrayList<ResultInfo>) {
            sendBroadcast(results)
            // Counted down after the results are broadcast, so they are sent before doWork can run
            // cleanup and return.
            countDownLatch?.countDown()
            BackgroundScans.notifyListeners(results)
        }
    }

    /**
     * Stops the scan only when a callback exists, and clears it, so a second call does nothing;
     * every exit path after a scan starts calls this.
     */
    private fun cleanup() {
        scanner?.run {
            scanResponse?.run {
                StopScan(this)
                scanResponse = null
            }
        }
    }

    override suspend fun doWork(): Result {
        BDUtils.logDebugDebug(tag, "doWork started")
        Scanner.initialize(context)
        scanner = Scanner.getInstance()
        countDownLatch = CountDownLatch(1)
        // Stays failure unless the on-mount scan is started, so WorkManager sees failure when
        // GetOnMountScanStatus returns false.
        var workerResult = Result.failure()

        scanner?.let {
            if (it.GetOnMountScanStatus()) {
                startTime = SystemClock.elapsedRealtime()
                scanResponse = ScanResponse()
                scanResponse?.let { response ->
                    it.ScanStorage(response)
                }
                workerResult = Result.success()
            }
        }

        // Without a started scan nothing would count the latch down
        if (scanResponse == null) {
            return workerResult
        }

        try {
            // The latch wait blocks a thread, so it runs on the IO dispatcher, and
            // runInterruptible turns coroutine cancellation into a thread interrupt.
            runInterruptible(Dispatchers.IO) {
                countDownLatch?.await()
            }
        } catch (e: CancellationException) {
            // The scan is stopped before rethrowing, so cancellation still reaches WorkManager.
            cleanup()
            throw e
        } catch (e: InterruptedException) {
            // An interrupt ends the wait early, yet the result is still success because the scan
            // had been started.
            cleanup()
            return workerResult
        }

        cleanup()
        return workerResult
    }

    /**
     * Synchronized on the worker, like the result overload, so progress and result broadcasts from
     * scanner callbacks don't interleave.
     */
    @Synchronized
    private fun sendBroadcast(
        progressType: Int,
        packageOrPath: String,
        progressPercent: Int
    ) {
        val intent = Intent("com.lantavia.scanner.ON_MOUNT_SCAN_PROGRESS").apply {
            setPackage(context.packageName)
            putExtra("PROGRESS_TYPE", progressType)
            putExtra("PACKAGE_ANALYZED", packageOrPath)
            putExtra("PROGRESS", progressPercent)
        }
        BDUtils.logToFirebase(
            Scanner.getInstance().crashReporter,
            "BDScanOnMountService.${progressType}${packageOrPath}${progressPercent}"
        )
        context.sendBroadcast(intent)
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val infoBuilder = Utils.getPermanentNotificationBuilder(context)
        // Notification used when WorkManager runs this worker in the foreground, posted under id
        // 9999.
        return ForegroundInfo(9999, infoBuilder.c())
    }

    @Synchronized
    private fun sendBroadcast(results: ArrayList<ResultInfo>) {
        val partialResults = ArrayList<ResultInfo>()
        val resultsSize = results.size
        val duration = SystemClock.elapsedRealtime() - startTime
        var i = 0
        // For 650 results this loop sends three broadcasts of 300, 300 and 50 entries. Only the
        // third carries DURATION, which marks it as the last chunk. An empty list sends nothing.
        while (i < resultsSize) {
            partialResults.clear()
            var j = 0
            // results are sent in chunks of at most 300 entries
            while (j < 300 && i < resultsSize) {
                partialResults.add(results[i])
                j++
                i++
            }
            val intent = Intent("com.lantavia.scanner.ON_MOUNT_SCAN_RESULT").apply {
                setPackage(context.packageName)
                putExtra("RESULT_LIST", partialResults)
                if (i >= resultsSize) {
                    putExtra("DURATION", duration)
                }
            }
            BDUtils.logToFirebase(
                Scanner.getInstance().crashReporter,
                "BDScanOnMountService.listSize=" + results.size
            )
            context.sendBroadcast(intent)
        }
    }

    companion object {
        private val tag = BDScanOnMountWorker::class.java.simpleName
        private const val SCAN_ON_MOUNT_WORKER_TAG = "scan_on_mount_worker_tag"

        // 3 minutes
        private const val AFTER_BOOT_SCAN_DELAY = 180000L
        private const val REGULAR_SCAN_DELAY = 60000L
        private const val NO_SCAN_INTERVAL = AFTER_BOOT_SCAN_DELAY

        /**
         * Returns false when no positive boot timestamp is stored, which picks the longer delay.
         * Otherwise it returns true only once more than AFTER_BOOT_SCAN_DELAY has passed since
         * that timestamp.
         */
        private fun isEnoughTimeFromBoot(context: Context): Boolean {
            val settingsManager = SettingsManager.getInstance(context)
            val referenceTime = settingsManager.GetLastBootTimestamp()
            return if (referenceTime > 0) {
                Clock.now() - referenceTime > AFTER_BOOT_SCAN_DELAY
            } else {
                false
            }
        }

        /**
         * Returns true if any work under the tag is RUNNING or ENQUEUED. If the lookup throws, it
         * returns false, so a new request can still be scheduled.
         */
        fun checkForRunningWorkers(context: Context): Boolean {
            try {
                val workInfos =
                    getSafeWMInstance(context).i(SCAN_ON_MOUNT_WORKER_TAG).get()

                for (workInfo in workInfos) {
                    if (workInfo.state in arrayOf(
                            WorkInfo.State.RUNNING,
                            WorkInfo.State.ENQUEUED
                        )
                    ) {
                        BDUtils.logDebugDebug(tag, "There is an on mount scan worker in progress")
                        return true
                    }
                }
            } catch (e: Exception) {
                return false
            }
            return false
        }

        fun startDelayedOnMountScan(context: Context) {
            if (checkForRunningWorkers(context)) {
                return
            }
            // If the boot was recent enough, delay with 3 minutes,
            // otherwise delay with 1 minute.
            val delay = if (isEnoughTimeFromBoot(context)) REGULAR_SCAN_DELAY else NO_SCAN_INTERVAL
            // For example, with no stored boot timestamp the delay is 180000 ms.
            val startupScanDelayedWorkRequest: OneTimeWorkRequest =
                OneTimeWorkRequest.Builder(BDScanOnMountWorker::class.java)
                    .m(delay, TimeUnit.MILLISECONDS)
                    .a(
                        SCAN_ON_MOUNT_WORKER_TAG
                    )
                    .b()
            getSafeWMInstance(context).c(startupScanDelayedWorkRequest)
        }
    }
}
