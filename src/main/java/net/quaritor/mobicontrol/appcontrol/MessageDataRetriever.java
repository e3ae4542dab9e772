/*
 * Contract for pulling the names of changed components out of a bus message.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.messagebus.Message2;

public interface MessageDataRetriever {
    String[] getChangedComponents(Message2 message);
}
