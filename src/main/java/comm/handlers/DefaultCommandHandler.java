/*
 * Fallback handler that answers any request with a copy of it carrying a freshly constructed
 * serial buffer.
 */
package comm.handlers;

import app.serial.SerialBuffer;
import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.comm.CommMsg;

public class DefaultCommandHandler implements CommandHandler {

    @Override
    public CommMsg handle(GeneralReqMsg generalReqMsg) {
        return generalReqMsg.copyWith(new SerialBuffer());
    }
}
