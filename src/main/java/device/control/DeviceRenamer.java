/*
 * Stores a new device name in the connection settings and dispatches a name-changed event only
 * when the value actually differs. After each accepted rename it also requests a fresh device-info
 * upload.
 */
package device.control;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;

import java.util.Objects;
import kotlin.text.StringsKt;

public final class DeviceRenamer {

	private final ConnectionSettings storage;
	private final MessageBus messageBus;

	@Inject
	public DeviceRenamer(final ConnectionSettings storage,
			final MessageBus messageBus) {
		this.storage = storage;
		this.messageBus = messageBus;
	}

	public boolean renameDevice(final String newName) {
		// Surrounding double quotes are stripped from the requested name
		final String unquotedName = StringsKt.removeSurrounding(newName, "\"");
		// Only a name that is empty after unquoting fails: a value of just two double quotes
		// becomes empty and returns false without touching storage, while a lone leading quote is
		// kept because removeSurrounding needs both ends.
		final boolean isRenameSuccessful = !unquotedName.isEmpty();

		LogHolder.getLogger().info("Renaming device to: '{}'", unquotedName);

		if(isRenameSuccessful) {
			// A missing stored name counts as empty, so the first rename always differs and
			// dispatches the change event.
			final String oldName = storage.getDeviceName().or("");
			storage.setDeviceName(unquotedName);
			if(!Objects.equals(oldName, unquotedName)) {
				messageBus.dispatchMessage(Message2.create("net.quaritor.mobicontrol.settings.DEVICE_NAME_CHANGED"), MessageDispatchers.safeDispatcher());
			}
			// Device info is sent after every accepted rename, even when the name is unchanged.
			messageBus.sendMessage(MessageType.SEND_DEVICEINFO.asMessage());
		}

		return isRenameSuccessful;
	}
}
