package net.quaritor.comm.handlers;

import comm.ByteArrayUtils;

import com.google.inject.Inject;

import app.serial.SerialBuffer;

import java.io.IOException;
import java.util.Map;

import net.quaritor.comm.CommMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import comm.messages.MessageHandler;
import comm.messages.RawBufferHandler;

/**
 * Passes raw buffers to the remote-control handler held in the injected map.
 */
public class MobicontrolRawBufferHandler implements RawBufferHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MobicontrolRawBufferHandler.class);
	private final Map<Integer, MessageHandler<? extends CommMsg>> messageHandlers;

	@Inject
	public MobicontrolRawBufferHandler(Map<Integer, MessageHandler<?>> messageHandlers)
	{
		// The raw cast widens the map type, so the entry under 100 must be a RemoteControlHandler
		// or the cast in handle throws.
		this.messageHandlers = (Map) messageHandlers;
	}

	@Override
	public void handle(SerialBuffer buffer)
	{
		// 100 is the remote control message type
		RemoteControlHandler rcHandler = (RemoteControlHandler) messageHandlers.get(100);

		try
		{
			rcHandler.processRemoteControlMsg(buffer);
		}
		catch (IOException e)
		{
			// Logged and not rethrown.
			LOGGER.error("rcHandler failed", e);
		}
	}

	@Override
	public boolean shouldHandleAsRawBuffer(SerialBuffer buffer)
	{
		// A buffer is raw when a raw header of positive length is found.
		return ByteArrayUtils.rawHeaderLength(buffer.getData(), 0, buffer.getLimit()) > 0;
	}
}
