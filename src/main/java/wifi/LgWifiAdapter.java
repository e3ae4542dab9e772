/*
 * Adds, updates and removes Wi-Fi networks on LG devices through the LG MDM manager, using the
 * injected profile factory to turn settings into LG configurations. Every public method is
 * synchronized and first checks that Wi-Fi handling is enabled. Add and update report success as
 * -1 and failure as -2, while removal returns true or false. After a successful MDM call, the
 * configuration is saved. Updates reuse the existing network id and, when one is found, the key
 * management of an already configured network with the same SSID.
 */
package wifi;

import android.content.Context;

import app.util2.StringUtils;

import app.wifi.WifiProfileFactory;

import com.google.common.base.Optional;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import java.util.BitSet;

import javax.inject.Inject;

import net.quaritor.mobicontrol.wifi.WiFiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LgWifiAdapter extends BaseWifiController {
    private static final Logger LOG = LoggerFactory.getLogger(LgWifiAdapter.class);

    private final LGMDMManager lgManager;
    private final WifiProfileFactory<LGMDMWifiConfiguration> profileProvider;
    private final WifiConfigurationFactory keyManagementProvider;

    @Inject
    public LgWifiAdapter(
            final LGMDMManager lgManager,
            final WifiConfigurationFactory keyManagementProvider2,
            final Context context,
            final WifiProfileFactory<LGMDMWifiConfiguration> profileProvider) {
        super(keyManagementProvider2, context);

        this.profileProvider = profileProvider;
        this.lgManager = lgManager;
        this.keyManagementProvider = keyManagementProvider2;
    }

    private void applyExistingKeyManagement(final String ssid, final LGMDMWifiConfiguration configuration) {
        // Searches the device's configured networks, converted to WifiNetworkInfo, for one whose
        // SSID equals the quoted form of the given SSID.
        final Optional<WifiNetworkInfo> existingWifiInfo = WiFiUtils.findBySsid(StringUtils.quote(ssid), keyManagementProvider.convertConfigurations(getWifiManager().getConfiguredNetworks()));
        if (existingWifiInfo.isPresent()) {
            final BitSet keyManagement = existingWifiInfo.get().getAllowedKeyManagement();
            // The profile keeps its own key management when no match exists or the match reports
            // none.
            if (keyManagement != null) {
                configuration.allowedKeyManagement = keyManagement;
            }
        }
    }

    // Error codes returned by the LG MDM wifi calls
    private static void logErrorCode(final int code) {
        // Known negative codes each get their own message. Any other value, including unlisted
        // negatives, is logged as unrecognized with its number.
        switch (code) {
            case -12:
                LOG.error("Invalid EAP string");
                break;
            case -14:
                LOG.error("Invalid Phase2 string");
                break;
            case -10:
                LOG.error("No certificate name");
                break;
            case -11:
                LOG.error("Keystore is locked");
                break;
            case -1:
                LOG.error("General failure while adding WiFi config");
                break;
            default:
                LOG.error("Unrecognized error result type: {}", code);
        }
    }

    // -1 signals success, -2 failure
    @Override
    public synchronized int addNetwork2(final WifiSettings2 settings) {
        // Stays -2 unless the add succeeds, so disabled Wi-Fi handling and an unsupported security
        // type both report failure.
        int result = -2;

        if (isEnabled()) {
            LOG.info("Adding network {SSID={}}", settings.getSsid());
            try {
                final LGMDMWifiConfiguration configuration =
                        profileProvider.createProfile(settings);
                final int networkId = lgManager.addWifiNetwork(configuration);
                // A non-negative value is the new network id, which is then enabled and saved.
                // Negative values are error codes; for example, -11 is logged as a locked
                // keystore.
                if (networkId >= 0) {
                    lgManager.enableWifiNetwork(networkId, false);
                    lgManager.saveWifiConfiguration();
                    result = -1;
                } else {
                    logErrorCode(networkId);
                }
            } catch (final UnsupportedSecurityTypeException ignored) {
            }
        }

        return result;
    }

    @Override
    public synchronized int updateNetwork(final WifiSettings2 settings, final WifiStateProvider existingSettings) {
        // Updates also need the state provider to report Wi-Fi enabled, because the network id is
        // taken from the network info it currently holds.
        if (isEnabled() && existingSettings.isWifiEnabled()) {
            try {
                LGMDMWifiConfiguration configuration =
                        profileProvider.createProfile(settings);
                // Ties the update to the network the provider currently reports, rather than to
                // anything chosen by the profile factory.
                configuration.networkId = existingSettings.get().getNetworkId();
                // Runs after createProfile, so existing key management overrides whatever the
                // factory set.
                applyExistingKeyManagement(settings.getSsid(), configuration);

                LOG.info("Updating network {SSID={}}", settings.getSsid());
                final int result = lgManager.updateWifiNetwork(configuration);
                // As with adds, only a non-negative result counts as success and leads to a save.
                if (result >= 0) {
                    lgManager.saveWifiConfiguration();
                    return -1;
                } else {
                    logErrorCode(result);
                    return -2;
                }
            } catch (UnsupportedSecurityTypeException e) {
                // ignore
                return -2;
            }
        }

        return -2;
    }

    @Override
    public synchronized boolean forgetNetwork(final WifiStateProvider settings) {
        boolean result = false;
        if (isEnabled() && settings.isWifiEnabled()) {
            final WifiNetworkInfo settings2 = settings.get();
            // Removal is attempted only when the utility deems the network info complete.
            // Otherwise nothing is removed and false is returned.
            if (WiFiUtils.isComplete(settings2)) {
                LOG.info("Removing network {SSID={}, netId={}} ..", settings2.getSsid(), settings2.getNetworkId());
                // The value returned by removeWifiNetwork is not inspected, so true is returned
                // whenever removal was attempted.
                lgManager.removeWifiNetwork(settings2.getNetworkId());
                lgManager.saveWifiConfiguration();
                result = true;
            }
        }

        return result;
    }
}
