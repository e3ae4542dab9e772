package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import net.quaritor.comm.CommMsg;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

/**
 * A handler for the PULSE message.
 */
public class PulseHandler extends MessageHandlerBase<CommMsg>
{
	@Inject
	public PulseHandler(final MessageBus messageBus)
	{
		super(messageBus);
	}

	@Override
	public void handle(CommMsg commMsg)
	{
		// The reply goes first, then the bus announcement.
		sendResponse(commMsg);
		messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED"));
	}
}
