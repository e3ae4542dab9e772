/*
 * Message receiver that keeps the locate timeout setting in step with device configuration. A
 * configuration-ready message stores the LocateTimeout value from its settings extra, and an agent
 * wipe message clears the stored timeout. Messages for other destinations do nothing.
 */
package app.collection;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.KeyValueStore;

/**
 * Listens to configuration push and wipes and process them accordingly.
 *
 */
@Subscriptions({
		@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"),
		@Subscription("net.quaritor.mobicontrol.agentWipe")
})
public class LocateSettingsReceiver implements MessageReceiver {
	private final LocateSettings locateSettings;

    /**
	 * Constructor - injected
	 */
	@Inject
	public LocateSettingsReceiver(LocateSettings locateSettings) {
		this.locateSettings = locateSettings;
	}

	private void applyLocateTimeout(Message2 message) {
		KeyValueStore keyValueStore = new KeyValueStore(message.getExtras().getString("settings"));
		// If findInt yields null, setTimeout stores the default of 40000 instead.
		locateSettings.setTimeout(keyValueStore.findInt("LocateTimeout"));
	}

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Checked in order; a message matching neither destination is ignored.
        if(message.isDestination("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")) {
			applyLocateTimeout(message);
        } else if(message.isDestination("net.quaritor.mobicontrol.agentWipe")) {
            locateSettings.clear();
        }
    }
}
