/*
 * Drives SSID whitelisting through SsidBlacklistManager under the EnableWifiWhitelisting device
 * feature. Turning the feature on adds the saved SSID list from WifiSettingsStore to the manager,
 * and turning it off clears the manager; the reported state is the manager's enabled flag. While
 * the stored feature is desired on, each WIFI_SSIDS_UPDATED message applies the saved list again,
 * or clears the manager when that list is empty.
 */
package wifi.restrictions;

import com.google.inject.Inject;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.FeatureControlException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsStorage;
import wifi.SsidBlacklistManager;
import wifi.WifiSettingsStore;

@Subscriber
public final class WifiSsidWhitelistFeature extends SettingsBooleanFeature {

    /**
     * Companion holder with no members; its public constructor takes a DefaultConstructorMarker
     * and delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);
    private final SsidBlacklistManager ssidWhitelistManager;
    private final WifiSettingsStore wifiSettingsStorage;
    private static final Logger log;

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }


    /**
     * Message-bus handler: it does nothing unless the desired feature state is on, and it catches
     * every exception so that a failure is only logged.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.WIFI_SSIDS_UPDATED"))
    public final void onSsidsUpdated() {
        try {
            if (WifiSsidWhitelistFeature.this.desiredFeatureState()) {

                final List<String> list = WifiSsidWhitelistFeature.this.wifiSettingsStorage.getSavedSsidList();
                // A null list fails here, and the failure is caught and logged below.
                Intrinsics.checkNotNull(list);

                // Here an empty list clears the manager, unlike setFeatureState, where an empty
                // list leaves the manager's SSIDs as they are.
                if (!list.isEmpty()) {
                    applySsidWhitelist(list);
                } else {
                    WifiSsidWhitelistFeature.this.clearSsidWhitelist();
                }
            }
        } catch (final Exception e) {
            WifiSsidWhitelistFeature.log.error("Failed apply/clear wifi restriction", e);
        }
    }

    @Override
    public void setFeatureState(boolean enabled) throws FeatureControlException {
        if (enabled) {
            final List<String> ssidList = WifiSsidWhitelistFeature.this.wifiSettingsStorage.getSavedSsidList();
            // A null list fails here; unlike in the message handler, the exception leaves this
            // method.
            Intrinsics.checkNotNullExpressionValue(ssidList, "getConfiguredSsidList(...)");
            applySsidWhitelist(ssidList);
        } else {
            clearSsidWhitelist();
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        // Reads the manager's own flag, so the state reflects the manager rather than the saved
        // SSID list.
        return ssidWhitelistManager.isBlacklistEnabled();
    }

    static {
        final Logger log2 = LoggerFactory.getLogger(WifiSsidWhitelistFeature.class);
        Intrinsics.checkNotNullExpressionValue(log2, "getLogger(...)");
        log = log2;
    }

    @Inject
    public WifiSsidWhitelistFeature(SsidBlacklistManager ssidWhitelistManager,
                                    WifiSettingsStore wifiSettingsStorage,
                                    SettingsStorage settingsStorage) {
        // These null checks run only after the superclass constructor has already received
        // settingsStorage.
        super(settingsStorage, DeviceFeature.createKey("EnableWifiWhitelisting"));
        Intrinsics.checkNotNullParameter(ssidWhitelistManager, "ssidWhitelistManager");
        Intrinsics.checkNotNullParameter(wifiSettingsStorage, "wifiSettingsStorage");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");
        this.ssidWhitelistManager = ssidWhitelistManager;
        this.wifiSettingsStorage = wifiSettingsStorage;
    }

    private final void applySsidWhitelist(List<String> ssidList) throws FeatureControlException {
        try {
            // An empty list becomes null so that it takes the skip branch; nothing is added or
            // cleared.
            if (ssidList.isEmpty()) {
                ssidList = null;
            }
            if (ssidList != null) {
                log.debug("Applying SSID whitelist");
                ssidWhitelistManager.addSsids(ssidList);
            } else {
                log.debug("Wi-Fi profile not applied, skip SSID whitelisting");
            }
        } catch (final Exception e) {
            // Any failure from the manager is logged and rethrown as FeatureControlException, with
            // the cause attached.
            WifiSsidWhitelistFeature.log.error("Failed to add to whitelist", e);
            throw new FeatureControlException("Whitelist update failed", e);
        }
    }

    private final void clearSsidWhitelist() {
        WifiSsidWhitelistFeature.log.debug("Clearing SSID whitelist");
        // No exception handling here: a failure reaches setFeatureState callers directly, or is
        // caught and logged by the message handler.
        WifiSsidWhitelistFeature.this.ssidWhitelistManager.clear();
    }
}
