/*
 * Supplies the cell_provider macro from a cached string that starts empty. Each received message
 * replaces it with TelephonyInfo's subscriber id, and reads between messages return the last
 * stored value.
 */
package app.macro;

import com.google.inject.Inject;

import app.agent2.TelephonyInfo;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;

public class CellProviderMacro extends ReceiverMacro {
    private final TelephonyInfo cellInfo;
    private String cellProvider;

    @Inject
    public CellProviderMacro(TelephonyInfo cellInfo) {
        super("cell_provider");
        this.cellInfo = cellInfo;
        this.cellProvider = "";
    }

    @Override
    public String getValue() {
        return cellProvider;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // The message content is ignored; any delivery only triggers the refresh.
        cellProvider = cellInfo.getSubscriberId();
    }
}
