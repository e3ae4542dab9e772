package app.tethering;

import android.bluetooth.BluetoothProfile;

/**
 * Holds the Bluetooth Personal Area Network profile used for tethering.
 *
 * @see BluetoothProfile
 */

public interface BluetoothTetheringController {
    void startPan();

    void setPanEnabled(boolean enabled);

    void setProfile(BluetoothProfile profile);

    BluetoothProfile getProfile();

    /**
     * Passed as the profile id to getProfileProxy and compared in the service callbacks. Companion
     * repeats it; keep the two equal.
     */
    int PAN_PROFILE_ID = 5;

    final class Companion {

        static final Companion companion = new Companion();

        private Companion() {
        }

        public static final int PAN_PROFILE_ID = 5;
    }

    Companion companion = Companion.companion;
}
