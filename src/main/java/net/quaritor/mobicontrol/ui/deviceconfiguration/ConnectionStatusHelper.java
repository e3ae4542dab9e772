/*
 * Maps a connection controller's state to a pair of color and string resources for a status
 * display, through a static-only helper.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import net.quaritor.mobicontrol.core.R;

import communication.ConnectionController;

final class ConnectionStatusHelper {
    private ConnectionStatusHelper() {
    }

    /**
     * Starts from the neutral color and the connecting text, which remain when the controller is
     * neither connected nor disconnected. When connected, the boolean from requestDisconnect
     * chooses between the good color with connected text and the neutral color with
     * waiting-for-server text.
     */
    static ConnectionStatusInfo createConnectionStatusInfo(ConnectionController connectionController) {
        @ColorRes
        int connectionStatusColorRes = R.color.details_secondary;
        @StringRes
        int connectionStatusTextRes = R.string.connecting;
        if (connectionController.isConnected()) {
            if (connectionController.requestDisconnect()) {
                connectionStatusColorRes = R.color.details_secondary_good;
                connectionStatusTextRes = R.string.connected;
            } else {
                connectionStatusTextRes = R.string.waiting_server_response;
            }
        } else if (connectionController.isDisconnected()) {
            connectionStatusColorRes = R.color.details_secondary_bad;
            connectionStatusTextRes = R.string.disconnected;
        }
        return new ConnectionStatusInfo(connectionStatusColorRes, connectionStatusTextRes);
    }
}
