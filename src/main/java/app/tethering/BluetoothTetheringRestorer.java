/*
 * Specializes BluetoothTetheringFeature to act through the PAN profile holder. Disabling turns PAN
 * tethering off and then calls startPan. Releasing turns PAN back on only when the checks in
 * releaseTethering pass.
 */
package app.tethering;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothTetheringRestorer extends BluetoothTetheringFeature {

    private static final Logger LOG = LoggerFactory.getLogger(BluetoothTetheringRestorer.class);

    @Inject
    public BluetoothTetheringRestorer(
            Context context,
            SettingsStorage settingsStorage,
            Handler handler,
            @TetherStateQualifier TetheringManager tetheringManager,
            @TetherStateQualifier TetheringStateListener stateListener,
            BluetoothTetheringController profileHolder) {
        super(context, settingsStorage, handler, tetheringManager, stateListener, profileHolder);
    }

    @Override
    protected void releaseTethering() {
        // The profile null check comes first, so with no profile the adapter and the tethering
        // manager are never queried. If any of the three conditions fails, nothing is restored.
        if (getBluetoothProfile() != null && bluetoothAdapter.isEnabled() && tetheringManager2.isTetheringActive()) {
            LOG.debug("Restoring Bluetooth PAN function ..");
            profileHolder.setPanEnabled(true);
        }
    }

    @Override
    protected void disableBluetoothTethering() {
        profileHolder.setPanEnabled(false);

        // When the holder is a BluetoothPanProxy, startPan disconnects each connected device, but
        // only while the profile still reports tethering on after the call above.
        profileHolder.startPan();
    }
}
