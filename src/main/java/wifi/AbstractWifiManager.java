/*
 * Adds, updates and forgets Wi-Fi networks by gating each request on isEnabled() and handing the
 * platform work to two abstract hooks that subclasses supply. addNetwork2 and updateNetwork both
 * route to addNetworkImpl and turn its boolean into a WifiResultCodes value, while forgetNetwork
 * tries removeNetworkImpl and falls back to the base class's forgetNetwork.
 */
package wifi;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWifiManager extends BaseWifiController {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractWifiManager.class);

    @Inject
    public AbstractWifiManager(WifiConfigurationFactory profileFactory, Context context) {
        super(profileFactory, context);
    }

    protected abstract boolean addNetworkImpl(WifiSettings2 settings);

    protected abstract boolean removeNetworkImpl(String ssid);

    @Override
    public int addNetwork2(WifiSettings2 wifiSettings) {
        // A disabled controller returns failure without calling the hook.
        int result = WifiResultCodes.RESULT_FAILURE;

        if (isEnabled()) {
            LOG.info("Adding network {SSID={}}", wifiSettings.getSsid());
            boolean success = addNetworkImpl(wifiSettings);

            result = (success ? WifiResultCodes.RESULT_SUCCESS : WifiResultCodes.RESULT_FAILURE);
        }

        return result;
    }

    @Override
    public synchronized int updateNetwork(final WifiSettings2 wifiSettings, final WifiStateProvider wifiStateProvider) {
        int result = WifiResultCodes.RESULT_FAILURE;

        if (isEnabled()) {
            LOG.info("Updating network {SSID={}}", wifiSettings.getSsid());

            boolean success = addNetworkImpl(wifiSettings);

            result = (success ? WifiResultCodes.RESULT_SUCCESS : WifiResultCodes.RESULT_FAILURE);
        }

        return result;
    }

    @Override
    public boolean forgetNetwork(WifiStateProvider network) {
        boolean result = false;

        if (isEnabled() && network.isWifiEnabled()) {
            // The SSID is read before the try, so an exception here is not caught.
            String ssid = network.get().getSsid();

            LOG.info("Removing network {SSID={}}", ssid);

            try {
                result = removeNetworkImpl(ssid);

                if (!result) {
                    LOG.warn("Failed to delete {SSID={}}", ssid);
                    // The base-class removal runs only when removeNetworkImpl returns false, not
                    // when it throws.
                    result = super.forgetNetwork(network);
                }
            } catch (Exception e) {
                // Either exception leaves result false, because removeNetworkImpl either never
                // assigned it or had already returned false.
                LOG.error("Failed to delete {SSID={}}", ssid, e);
            }
        }

        return result;
    }
}
