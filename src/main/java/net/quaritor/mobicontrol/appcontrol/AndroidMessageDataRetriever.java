/*
 * Returns the changed-component names from the broadcast Intent held under "broadcast_message" in
 * a message's extra data, or null when that extra is missing.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Intent;

import app.messagebus.Message2;

public class AndroidMessageDataRetriever implements MessageDataRetriever {

	@Override
	public String[] getChangedComponents(Message2 message) {
		final Intent intent = (Intent) message.getExtraData().getObject("broadcast_message");
		return intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
	}

}
