package net.quaritor.comm.handlers;

import app.remote.MessageListener;

import net.quaritor.comm.CommClient;
import net.quaritor.comm.CommMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import comm.messages.CommException;
import comm.messages.MessageHandler;

import app.serial.SerialBuffer;

/**
 * Send methods go through the client of the most recent handle call. That single field is shared
 * by every message this handler gets.
 */
public abstract class MessageHandlerBase<T extends CommMsg> implements MessageListener, MessageHandler<T>
{
	protected static final long BYTES_IN_KB = 1024L;
	protected static final int SYNC_FILE_BLOCK_SIZE = 8 * 1024;
	private static final Logger LOGGER = LoggerFactory.getLogger(MessageHandlerBase.class);
	protected final MessageBus messageBus;
	private CommClient.Full commClient;

	protected MessageHandlerBase(final MessageBus messageBus)
	{
		this.messageBus = messageBus;
	}

	private void sendMessageReceivedMessage(int msgType)
	{
		// Message types 25 and 30 are not announced on the bus
		if ((msgType != 25) && (msgType != 30))
		{
			messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.comm.COMMGR_MESSAGE_RECEIVED"));
		}
	}

	@Override
	public void handle(T message, CommClient.Full client)
	{
		// Stored before handling so that sends made during handling reach this client.
		commClient = client;
		try
		{
			handle(message);
			// Announced only after success. A CommException is logged and swallowed with no
			// announcement; other exceptions propagate.
			sendMessageReceivedMessage(message.getMsgType());
		}
		catch (CommException e)
		{
			LOGGER.error("message {} failed", message, e);
		}
	}

	@Override
	public void sendBuffer(SerialBuffer buffer)
	{
		commClient.getCommMessageSender().process(buffer);
	}

	public void sendMessage(CommMsg msg)
	{
		commClient.getCommMessageSender().sendMessage(msg);
	}

	public void sendResponse(CommMsg commMsg)
	{
		commMsg.setResponseFlag();
		sendMessage(commMsg);
	}


	@Override
	public String toString()
	{
		return "MessageHandlerBase{}";
	}

	@Override
	public void detach()
	{
	}

	protected abstract void handle(T message) throws CommException;
}
