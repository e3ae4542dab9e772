package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

/**
 * The agent's connection status as the device configuration shows it (written from its callers:
 * `ConnectionStatusHelper` builds it, `LifecycleStatusCollector` shows it): the colour and the
 * text of the status, both resource ids.
 */
data class ConnectionStatusInfo(@ColorRes val colorId: Int, @StringRes val stringId: Int)
