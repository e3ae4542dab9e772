package app.kickoff

import android.app.admin.DevicePolicyManager
import android.content.Context

/**
 * Checks through reflection whether this app is the device owner of the current device.
 */
object DeviceOwnerChecker {
    @JvmStatic
    @Throws(Exception::class)
    fun isDeviceOwner(context: Context): Boolean {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // The method is looked up by name at runtime. Lookup or invocation failures reach the
        // caller as exceptions.
        return dpm.javaClass.getMethod("isDeviceOwnerApp", String::class.java)
            .invoke(dpm, context.packageName) as Boolean
    }
}
