/*
 * Adds DFC restriction checks, read from WifiSettings, in front of WifiOperationHandler's add,
 * update and remove operations for Wi-Fi networks. An update or removal of an SSID that is already
 * saved is refused when changes are disabled. An addition is refused when its security mode is
 * below the minimum level or when profiles are disabled. A refused call logs at debug, sends a
 * toast string key to TimedValueCache and skips the parent call; a refused removal also returns a
 * false boolean cursor.
 */
package app.provider;

import android.database.Cursor;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.common.configuration.wifi.AndroidWifiSettings;
import net.quaritor.mobicontrol.ui.wifi.ApConfigurationDialogHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.TimedValueCache;
import strings.StringKey;
import app.settings.SettingsStorage;
import app.arrays.ArgumentsUtils;
import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiSettings;
import wifi.WifiSettingsStore;
import wifi.WifiStateProvider;

public final class WifiProfileProvider extends WifiOperationHandler {
    public final static Companion COMPANION = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(WifiProfileProvider.class);
    /**
     * Supplies the DFC flags and the minimum security level, which are read again on every
     * operation.
     */
    private final WifiSettings dfcRestrictionsStorage;
    private final WifiSettingsStore wifiSettingsStorage;
    /**
     * Receives a string key for each refused operation.
     */
    private final TimedValueCache toaster;

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public WifiProfileProvider(WifiController wifiManager, ApConfigurationDialogHelper apConfigurationDialogHelper, SettingsStorage settingsStorage, WifiSettingsStore wifiSettingsStorage, WifiEventReporter wifiMessageHandler, WifiSettings wifiDfcRestrictionsStorage, TimedValueCache toaster) {
        super(wifiManager, apConfigurationDialogHelper, settingsStorage, wifiSettingsStorage, wifiMessageHandler);
        this.wifiSettingsStorage = wifiSettingsStorage;
        this.dfcRestrictionsStorage = wifiDfcRestrictionsStorage;
        this.toaster = toaster;
    }

    @Override
    public void updateNetwork(AndroidWifiSettings settings, WifiStateProvider confToUpdate) {
        String ssid = settings.getSsid();
        // An SSID that is not yet saved counts as new, so the change restriction does not block it
        // and the parent update runs.
        boolean isSsidExists = this.wifiSettingsStorage.getSavedSsidList().contains(ssid);
        boolean wifiChangesDisabled = this.dfcRestrictionsStorage.isWifiChangesDisabled();
        if (isSsidExists && wifiChangesDisabled) {
            LOGGER.debug("Failed to update " + ssid + ". DFC policy restricts modifications");
            this.toaster.updateFromEvent(StringKey.TOAST_DISABLE_WIFI_PROFILES_CHANGES);
            return;
        }
        super.updateNetwork(settings, confToUpdate);
    }

    @Override
    public void addNetwork(AndroidWifiSettings settings) {
        // The security check runs before the profiles flag, so a network that fails both gets only
        // the minimum-security toast. For example, with a minimum of 2, mode 1 is refused, while
        // mode 2 passes because the comparison is strict.
        boolean wifiProfilesDisabled = this.dfcRestrictionsStorage.isWifiProfilesDisabled();
        int securityMinLevel = this.dfcRestrictionsStorage.getMinimumSecurityLevel();
        int securityLevel = settings.getWifiSecurity().getMode();
        if (securityLevel < securityMinLevel) {
            LOGGER.debug("Failed to add " + settings.getSsid() + ". Min security " + securityMinLevel + ", this network " + securityLevel);
            this.toaster.updateFromEvent(StringKey.TOAST_ENFORCE_WIFI_MIN_SECURITY);
        } else if (wifiProfilesDisabled) {
            LOGGER.debug("Failed to add " + settings.getSsid() + ". DFC policy restricts adding WiFi networks");
            this.toaster.updateFromEvent(StringKey.TOAST_DISABLE_WIFI_PROFILES);
        } else {
            super.addNetwork(settings);
        }
    }

    @Override
    public Cursor removeNetwork(String[] args) {
        boolean isSsidExists;
        // A null argument array answers false without reading storage or restrictions.
        if (args == null) {
            return WifiOperationHandler.cursorFactory.booleanCursor(false);
        }
        String ssid = ArgumentsUtils.getFirst(args);
        // A missing first argument is checked as an empty SSID, but the parent still receives the
        // original args.
        if (ssid == null) {
            ssid = "";
        }
        String ssidWithoutQuotes = ssid;
        List<String> savedSsidList = this.wifiSettingsStorage.getSavedSsidList();
        List<String> listOfSsids = savedSsidList;
        if (listOfSsids.contains(ssidWithoutQuotes)) {
            isSsidExists = true;
        } else {
            isSsidExists = false;
        }
        boolean wifiChangesDisabled = this.dfcRestrictionsStorage.isWifiChangesDisabled();
        // Removing an SSID that is not saved goes on to the parent even when changes are disabled.
        if (isSsidExists && wifiChangesDisabled) {
            LOGGER.debug("Failed to delete " + ssidWithoutQuotes + ". DFC policy restricts modifications");
            this.toaster.updateFromEvent(StringKey.TOAST_DISABLE_WIFI_PROFILES_CHANGES);
            return WifiOperationHandler.cursorFactory.booleanCursor(false);
        }
        return super.removeNetwork(args);
    }
}
