/*
 * Shows device details on the fragment while its lifecycle is at least minActiveState. Each Tuple3
 * from the flow is split into manufacturer, model and OS version, and these fill two text views
 * through resource format strings.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import java.util.Locale
import net.quaritor.mobicontrol.core.R
import androidx.lifecycle.LifecycleOwner
import app.util3.Tuples.Tuple3

internal suspend fun DeviceConfigurationFragment.collectDeviceInfo(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    deviceInfoFlow: Flow<Tuple3<String, String, String>>
) {
    // repeatOnLifecycle suspends until the lifecycle is destroyed. It restarts the collection each
    // time minActiveState is reached and cancels it when the state drops below.
    lifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
        deviceInfoFlow.collect { deviceInfo ->
            val (manufacturer, deviceModel, osVersion) = deviceInfo
            // For example, ("acme", "X1") passes "ACME-" and "X1" as the format arguments. A blank
            // manufacturer passes through unchanged.
            deviceModelTextView.text = String.format(
                getString(R.string.str_device_model_format),
                manufacturer
                    .let { manufacturer ->
                        // A non-blank manufacturer is upper-cased and joined to the model with a dash
                        if (manufacturer.isBlank()) manufacturer
                        else manufacturer.uppercase(Locale.getDefault()) + "-"
                    },
                deviceModel)
            osVersionTextView.text = String.format(
                getString(R.string.str_device_os_version_format), osVersion
            )
        }
    }
}
