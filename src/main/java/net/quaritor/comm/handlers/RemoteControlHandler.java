package net.quaritor.comm.handlers;

import app.remote.RemoteControlEngine;
import app.remote.RemoteControlEngineFactory;

import app.serial.SerialBuffer;

import app.prefs.AfwPreferences;

import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.comm.RemoteControlMsg;

import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.messagebus.Message2;
import app.messagebus.MessageBus;

import comm.messages.CommException;

/**
 * Runs at most one engine at a time, tracked by isRcEngineSetUp. The engine is stopped on
 * disconnect, on a remote view stop or decline, and on detach.
 */
@Subscriber
public class RemoteControlHandler extends MessageHandlerBase<RemoteControlMsg>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(RemoteControlHandler.class);

	private final RemoteControlEngineFactory remoteControlEngineFactory;
	private final SettingsStorage settingsStorage;
	private final AfwPreferences afwPreferences;

	private boolean isRcEngineSetUp;
	private RemoteControlEngine rcEngine;
	private String rcCurrentUser;

	@Inject
	public RemoteControlHandler(MessageBus messageBus,
								RemoteControlEngineFactory remoteControlEngineFactory,
								SettingsStorage settingsStorage,
								AfwPreferences afwPreferences)
	{
		super(messageBus);
		this.remoteControlEngineFactory = remoteControlEngineFactory;
		this.settingsStorage = settingsStorage;
		this.afwPreferences = afwPreferences;
	}

	/**
	 * A refusal sends the message back as an error. When busy, the reply carries the current
	 * user's remote info. RCF_FORCE_RC stops the running session instead.
	 */
	private boolean isRemoteControlAllowed(RemoteControlMsg msg)
	{
		if (afwPreferences.isCope() && afwPreferences.isWorkProfileDisabled())
		{
			LOGGER.info("COPE WP is disabled. Disallow RC connection");
			sendErrorMessage(msg, "");

			return false;
		}

		if (isRcEngineSetUp && rcEngine.isRunning())
		{
			if (!msg.hasFlag(RemoteControlMsg.RemoteControlFlag.RCF_FORCE_RC))
			{
				sendErrorMessage(msg, rcCurrentUser);

				return false;
			}
			// Stopping here clears isRcEngineSetUp, so startRemoteControl does not throw.
			stopRemoteControl(false);
			LOGGER.info("Stopping active RC session, and starting the new one");
		}

		return true;
	}

	private void processStartRemoteControlMsg(RemoteControlMsg remoteControlMsg) throws IOException
	{
		// Recorded first so later refusals report this user.
		rcCurrentUser = remoteControlMsg.getRemoteInfo();

		remoteControlMsg.incrementStage();

		startRemoteControl();

		SerialBuffer commandBuffer = remoteControlMsg.getCommandBuffer();
		if (commandBuffer != null)
		{
			SerialBuffer responseBuffer = new SerialBuffer();

			// Runs each command byte with its parameters until a zero byte or the end. The reply
			// echoes each command, its result and the parameters.
			while (commandBuffer.remaining() > 0)
			{
				byte command = commandBuffer.readByteValue();
				if (command == 0)
				{
					break;
				}

				SerialBuffer reqParams = commandBuffer.copyBuffer();

				int result = rcEngine.executeCommand(command, reqParams);

				responseBuffer.writeByte(command);
				responseBuffer.writeCount(result);
				responseBuffer.writeBufferCopy(reqParams);
			}

			// The outgoing message carries the responses in place of the commands.
			remoteControlMsg.setCommandBuffer(responseBuffer);
		}

		sendMessage(remoteControlMsg);
	}

	private void sendErrorMessage(RemoteControlMsg msg, final String rcCurrentUser)
	{
		msg.getDestination();

		msg.setRemoteInfo(rcCurrentUser);
		sendMessage(msg);
	}

	private void startRemoteControl()
	{
		// Stops the existing engine before throwing, so a later start can succeed.
		if (isRcEngineSetUp)
		{
			stopRemoteControl(false);
			throw new IllegalStateException("rcEngine is not able to manage more than one connection");
		}

		rcEngine = remoteControlEngineFactory.create(this);
		rcEngine.start();

		isRcEngineSetUp = true;
	}

	/**
	 * isForce is true only for a declined remote view.
	 */
	private synchronized void stopRemoteControl(boolean isForce)
	{
		LOGGER.debug("begin");
		if (isRcEngineSetUp)
		{
			rcEngine.stop(isForce);
			isRcEngineSetUp = false;
		}
	}

	@Override
	public void detach()
	{
		stopRemoteControl(false);
	}

	public SettingsStorage getSettingsStorage()
	{
		return settingsStorage;
	}

	@Subscriptions(
		@Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED")
	)
	public void onConnectionChanged(Message2 data)
	{
		if ("disconnected".equals(data.getAction()))
		{
			stopRemoteControl(false);
		}
	}

	@Subscriptions({
		@Subscription("RcRv")
	})
	public void onRemoteView(Message2 data)
	{
		LOGGER.info("dst={}", data);

		if (data.matchesAction("RcRvStopped"))
		{
			stopRemoteControl(false);
		}
		else if (data.matchesAction("RcRvDeclined"))
		{
			stopRemoteControl(true);
		}
	}

	public void processRemoteControlMsg(SerialBuffer data) throws IOException
	{
		// Buffers arriving before an engine is set up are dropped.
		if (isRcEngineSetUp)
		{
			rcEngine.processBuffer(data);
		}
	}

	@Override
	public void handle(RemoteControlMsg msg) throws CommException
	{
		try
		{
			if (isRemoteControlAllowed(msg))
			{
				processStartRemoteControlMsg(msg);
			}
		}
		catch (IOException e)
		{
			// Wrapped so the base class logs it.
			throw new CommException(e);
		}
	}
}
