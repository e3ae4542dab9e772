/*
 * Specializes BluetoothTetheringFeature so that disabling Bluetooth tethering goes through the
 * injected tethering manager, by calling tetheringManager2.startTethering2, instead of through the
 * PAN profile holder. releaseTethering only writes a debug log line and makes no call, so
 * releasing here does not itself turn Bluetooth tethering back on.
 */
package app.tethering;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothTetheringDisabler extends BluetoothTetheringFeature {

    private static final Logger LOG = LoggerFactory.getLogger(BluetoothTetheringDisabler.class);

    @Inject
    public BluetoothTetheringDisabler(Context context,
                                      SettingsStorage settingsStorage,
                                      Handler handler,
                                      @TetherStateQualifier TetheringManager tetheringManager,
                                      @TetherStateQualifier TetheringStateListener stateListener,
                                      BluetoothTetheringController profileHolder) {
        super(context, settingsStorage, handler, tetheringManager, stateListener, profileHolder);
    }

    @Override
    protected void releaseTethering() {
        LOG.debug("Restoring Bluetooth PAN function ..");
    }

    @Override
    protected void disableBluetoothTethering() {
        tetheringManager2.startTethering2();
    }
}
