/*
 * For every message on the agent wipe channel, asks ContentManager to collect its files for
 * cleanup; the message content itself is not read.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import com.google.inject.Inject;

import app.content.ContentManager;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
public class ContentLibraryWipeListener implements MessageReceiver {

    private final ContentManager storage;

    @Inject
    public ContentLibraryWipeListener(ContentManager storage) {
        this.storage = storage;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        storage.collectFilesForCleanup();
    }
}
