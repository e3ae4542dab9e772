/*
 * Four yes/no queries about cellular and tethering connection state.
 */
package app.datausage;

public interface NetworkStateChecker {
    boolean isTetheringDisconnected();

    boolean isCellularDisconnected();

    boolean isCellularConnected();

    boolean isTetheringConnected();
}
