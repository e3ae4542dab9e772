/*
 * Implements the add and remove hooks of AbstractWifiManager for Samsung devices using the Knox
 * WifiPolicy. Adding builds a WifiAdminProfile from the settings through the injected factory,
 * hands it to the policy, then sets auto-join for the SSID with its hidden flag.
 */
package wifi;

import android.content.Context;

import app.wifi.WifiProfileFactory;

import com.samsung.android.knox.net.wifi.WifiAdminProfile;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungWifiAdapter extends AbstractWifiManager {
    private static final Logger LOG = LoggerFactory.getLogger(SamsungWifiAdapter.class);

    private final WifiProfileFactory<WifiAdminProfile> profileProvider;
    private final WifiPolicy wifiPolicy;

    @Inject
    public SamsungWifiAdapter(final WifiProfileFactory<WifiAdminProfile> profileProvider,
                              final WifiPolicy wifiPolicy,
                              final WifiConfigurationFactory keyManagementProvider2,
                              final Context context) {
        super(keyManagementProvider2, context);

        this.profileProvider = profileProvider;
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    protected boolean addNetworkImpl(WifiSettings2 s) {
        boolean result = false;
        try {
            WifiAdminProfile profile = profileProvider.createProfile(s);
            result = wifiPolicy.setWifiProfile(profile);
            // Runs even when setWifiProfile returns false; only the policy result decides the
            // return value.
            setAutoJoin(s.getSsid(), s.isHiddenNetwork());

        } catch (IllegalArgumentException e) {
            // Argument errors and unsupported security types are logged and reported as false
            // rather than propagated to the caller.
            LOG.error("Exception:", e);
        } catch (UnsupportedSecurityTypeException ex) {
            LOG.error("Unsupported Wifi Security type");
        }

        return result;
    }

    @Override
    protected boolean removeNetworkImpl(String ssid) {
        // Removal is keyed by SSID alone, passed to the policy as given.
        return wifiPolicy.removeNetworkConfiguration(ssid);

    }
}
