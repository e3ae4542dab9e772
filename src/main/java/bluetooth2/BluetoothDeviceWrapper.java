/*
 * Abstracts one Bluetooth device's pairing, bonding, audio-class and name queries.
 */
package bluetooth2;

public interface BluetoothDeviceWrapper {
    boolean unpair();
    boolean confirmPairing(boolean isConfirmed);
    boolean isAudioDevice();
    boolean cancelBonding();
    boolean isBonded();
    String getName();
}
