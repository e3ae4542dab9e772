/*
 * Contract for turning an incoming general request message into a reply message.
 */
package comm.handlers;

import net.quaritor.comm.GeneralReqMsg;
import net.quaritor.comm.CommMsg;

public interface CommandHandler {

    CommMsg handle(GeneralReqMsg generalReqMsg);

}
