/*
 * Adds and removes Wi-Fi networks through the enterprise WifiPolicy: the injected
 * WifiProfileFactory turns WifiSettings2 into a WifiAdminProfile, WifiPolicy stores it, and
 * auto-join is then set by SSID. The WifiConfigurationFactory and Context go to
 * AbstractWifiManager.
 */
package wifi;

import android.app.enterprise.WifiAdminProfile;
import android.app.enterprise.WifiPolicy;
import android.content.Context;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.wifi.WifiProfileFactory;

public class WifiProfileAdapter extends AbstractWifiManager {

    private static final Logger logger = LoggerFactory.getLogger(WifiProfileAdapter.class);

    private final WifiPolicy wifiPolicy;
    private final WifiProfileFactory<WifiAdminProfile> profileProvider;

    /**
     * profileProvider arrives as a raw WifiProfileFactory and is stored in a
     * WifiAdminProfile-typed field, so the bound factory must produce WifiAdminProfile instances,
     * or a ClassCastException follows in addNetworkImpl.
     */
    @Inject
    public WifiProfileAdapter(WifiProfileFactory profileProvider, WifiPolicy wifiPolicy, WifiConfigurationFactory configurationFactory, Context context) {
        super(configurationFactory, context);
        this.profileProvider = profileProvider;
        this.wifiPolicy = wifiPolicy;
    }

    /**
     * setAutoJoin runs even when setWifiProfile returned false. Argument and unsupported-security
     * failures are logged and give false, but if setAutoJoin throws IllegalArgumentException after
     * a successful add, true is still returned.
     */
    @Override
    protected boolean addNetworkImpl(WifiSettings2 wifiSettings) {
        boolean isProfileAdded = false;
        try {
            WifiAdminProfile wifiProfile = profileProvider.createProfile(wifiSettings);
            isProfileAdded = wifiPolicy.setWifiProfile(wifiProfile);
            setAutoJoin(wifiSettings.getSsid(), wifiSettings.isHiddenNetwork());
        } catch (IllegalArgumentException e) {
            logger.error("Exception:", e);
        } catch (UnsupportedSecurityTypeException exception) {
            logger.error("Unsupported Wifi Security type");
        }
        return isProfileAdded;
    }

    @Override
    protected boolean removeNetworkImpl(String ssid) {
        return wifiPolicy.removeNetworkConfiguration(ssid);
    }
}
