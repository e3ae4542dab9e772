/*
 * Manages the Wi-Fi SSID blacklist through the Knox WifiPolicy. Each method returns false when the
 * policy refuses or throws a SecurityException, which is only logged at debug level.
 */
package wifi;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungSsidBlacklist implements SsidBlacklist {
    private static final Logger LOG = LoggerFactory.getLogger(SamsungSsidBlacklist.class);
    private final WifiPolicy wifiPolicy;

    @Inject
    public SamsungSsidBlacklist(final WifiPolicy wifiPolicy) {
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    public boolean addSsids(final List<String> ssids) {
        try {
            final boolean result = wifiPolicy.addWifiSsidsToBlackList(ssids);
            if (result) {
                // The SSID restriction is switched on only after a successful addition, so a
                // failed addition leaves the restriction state as it was.
                wifiPolicy.activateWifiSsidRestriction(true);
                LOG.debug("Addition to blacklist succeeded");
            }
            return result;
        } catch (SecurityException ex) {
            LOG.debug("SecurityException: ", ex);
        }

        return false;
    }

    @Override
    public boolean clear() {
        try {
            // Clearing only empties the list; it does not deactivate the SSID restriction turned
            // on by addSsids.
            return wifiPolicy.clearWifiSsidsFromBlackList();
        } catch (SecurityException ex) {
            LOG.debug("SecurityException: ", ex);
        }

        return false;
    }
}
