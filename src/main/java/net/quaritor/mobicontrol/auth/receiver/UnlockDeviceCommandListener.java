/*
 * Turns unlock-device command results from the bus into a log line, an event-journal entry and a
 * DsMessage sent back on the bus. receive logs the raw message and then calls onReceive. onReceive
 * picks the success or failure text from the message action and uses INFO or ERROR to match, in
 * all three places.
 */
package net.quaritor.mobicontrol.auth.receiver;

import com.google.inject.Inject;

import ds.message.LogLevel;

import strings.ContextWrapperHolder;
import strings.StringKey;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import eventlog.EventLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import comm.messages.LogEventType;

@Subscriptions(
		@Subscription("net.quaritor.mobicontrol.auth.UNLOCK_DEVICE")
)
public final class UnlockDeviceCommandListener implements MessageReceiver {

	public static final Companion Companion = new Companion();

	private final EventLogger eventJournal;
	private final ContextWrapperHolder stringRetriever;
	private final MessageBus messageBus;

    public final void onReceive(Message2 notification) {
		String result;
		// Only the action "success" counts; any other action, or none, produces the failure text.
		if (notification.matchesAction("success")) {
			result = stringRetriever.getSystemString(StringKey.EVENTLOG_ACTION_UNLOCK_DEVICE);
			LOGGER.info(result);
			this.eventJournal.logInfo(result);
			this.messageBus.sendMessage(DsMessage.create(result, LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
			// Returning here keeps a success from also being reported as a failure below.
			return;
		}
		result = this.stringRetriever.getSystemString(StringKey.EVENTLOG_ACTION_UNLOCK_DEVICE_FAIL);
		LOGGER.error(result);
		this.eventJournal.logError(result);
		this.messageBus.sendMessage(DsMessage.create(result, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
	}

    @Override
    public void receive(Message2 notification) {
		LOGGER.info("Received unlock device command message Message={}", notification);
		onReceive(notification);
	}

    @Inject
	public UnlockDeviceCommandListener(final EventLogger eventJournal, final ContextWrapperHolder stringRetriever, final MessageBus messageBus) {
		this.eventJournal = eventJournal;
		this.stringRetriever = stringRetriever;
		this.messageBus = messageBus;
	}

    public static final class Companion {
		private Companion() {
		}
	}

    /**
     * Declared last, but static initialization finishes before any instance method can use it, so
     * its position does not matter.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UnlockDeviceCommandListener.class);
}
