package wifi;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric's Wi-Fi manager does not record reassociate(): this one counts the calls.
 */
@Implements(WifiManager.class)
public class WifiReassociateShadow extends ShadowWifiManager {
    private int reassociations;

    @Implementation
    protected boolean reassociate() {
        reassociations++;
        return true;
    }

    int getReassociations() {
        return reassociations;
    }
}
