/*
 * Maps Wi-Fi readings to signal levels through the system WifiManager.
 */
package wifi

import android.content.Context
import android.net.wifi.WifiManager
import com.google.inject.Inject

open class WifiSignalProvider @Inject constructor(
        context: Context
) : WifiValueSource {

    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * The default value is the highest signal level the manager reports.
     */
    override fun getDefaultValue(): Int? = wifiManager.maxSignalLevel

    override fun getValueFor(rssi: Int): Int? = wifiManager.calculateSignalLevel(rssi)
}
