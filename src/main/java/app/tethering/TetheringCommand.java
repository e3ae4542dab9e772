package app.tethering;

import app.featurecontrol.FeatureControlException;

/**
 * A functional interface for restricting Tethering ability, supports tethering technologies:
 * <ul>
 * <li>Bluetooth tethering</li>
 * <li>Wi-Fi tethering</li>
 * </ul>
 */
public interface TetheringCommand {

    /**
     * Tethering restriction implementation (eg. Removing tethering interface).
     *
     * @see WifiTetheringFeature#apply2(TetheringStatus)
     * @see BluetoothTetheringFeature#apply2(TetheringStatus)
     */
    void apply2(TetheringStatus status) throws FeatureControlException;
}
