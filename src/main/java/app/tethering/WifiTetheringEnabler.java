/*
 * Specializes WifiTetheringFeature so that disabling Wi-Fi tethering calls startTethering2 on the
 * inherited tetheringManager3. releaseTethering only logs at info level and makes no call, so
 * releasing the policy here does not itself turn tethering back on.
 */
package app.tethering;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.netinfo.WifiApController;
import app.settings.SettingsStorage;

public class WifiTetheringEnabler extends WifiTetheringFeature {

    private static final Logger LOG = LoggerFactory.getLogger(WifiTetheringEnabler.class);

    @Inject
    public WifiTetheringEnabler(
            Context context,
            SettingsStorage settingsStorage,
            @WifiTetheringQualifier TetheringManager tetheringManager,
            @WifiTetheringQualifier TetheringStateListener stateListener,
            WifiApController apController) {
        super(context, settingsStorage, tetheringManager, stateListener, apController);
    }

    @Override
    protected void releaseTethering() {
        LOG.info("Enabling the WiFi tethering.");
    }

    @Override
    protected void disableWifiTethering() {
        tetheringManager3.startTethering2();
    }
}
