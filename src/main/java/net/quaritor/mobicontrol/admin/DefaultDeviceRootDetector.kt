/*
 * Decides whether the device is rooted from two checks: whether the value read from
 * buildInformation.imei contains the marker text, or whether a file exists at a fixed su path.
 */
package net.quaritor.mobicontrol.admin

import com.google.inject.Inject
import java.io.File
import app.util2.BuildInformation
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Simple implementation for root detecting algorithm for Android.
 */
class DefaultDeviceRootDetector @Inject constructor(val buildInformation: BuildInformation) : DeviceRootDetector {

    /**
     * The file check runs only when the text check returns false.
     */
    override fun isDeviceRooted() = isBuildTagsDebug() || isSuExist()

    private fun isBuildTagsDebug(): Boolean {
        val tags = buildInformation.imei
        LOGGER.debug("Tags [$tags]")

        // A null value gives false, and a match anywhere in the trimmed text counts.
        return tags?.trim()?.contains(CUSTOM_ROM_BUILD_TAGS) ?: false
    }

    private fun isSuExist(): Boolean {
        return try {
            File(SU_BINARY).exists()
        } catch (e: RuntimeException) {
            false
        }
    }

    companion object {
        private const val SU_BINARY = "/system/xbin/su"
        const val CUSTOM_ROM_BUILD_TAGS = "test-keys"
        private val LOGGER: Logger = LoggerFactory.getLogger(DeviceRootDetector::class.java)
    }
}
