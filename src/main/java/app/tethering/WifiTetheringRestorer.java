/*
 * Specializes WifiTetheringFeature to switch the access point through WifiApController, using the
 * inherited wifiConfiguration. Disabling turns the access point off with that configuration, and
 * releasing turns it back on only after the checks below pass.
 */
package app.tethering;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.WifiApController;
import app.settings.SettingsStorage;

public class WifiTetheringRestorer extends WifiTetheringFeature {

    private static final Logger LOG = LoggerFactory.getLogger(WifiTetheringRestorer.class);

    @Inject
    public WifiTetheringRestorer(
            Context context,
            SettingsStorage settingsStorage,
            @WifiTetheringQualifier TetheringManager tetheringManager,
            @WifiTetheringQualifier TetheringStateListener stateListener,
            WifiApController apController) {
        super(context, settingsStorage, tetheringManager, stateListener, apController);
    }

    @Override
    protected void releaseTethering() {
        // Restoring needs a Wi-Fi manager, a tethering manager that reports tethering active, a
        // saved configuration and an access point that is currently off. If any of these is
        // missing nothing happens, so an access point that is already on is not restarted.
        if (wifiManager != null && tetheringManager3.isTetheringActive()) {
            if (wifiConfiguration != null && !wifiApController.isWifiApEnabled()) {
                LOG.info("Restoring WiFi configuration {config={}} ..", wifiConfiguration);
                wifiApController.setWifiApEnabled(wifiConfiguration, true);
            }
        }
    }

    @Override
    protected void disableWifiTethering() {
        wifiApController.setWifiApEnabled(wifiConfiguration, false);
    }
}
