package net.quaritor.comm.handlers;

import com.google.inject.Inject;

import app.script.ScriptRunOptions;
import app.script.ScriptService;

import net.quaritor.comm.CommScriptMsg;

import app.messagebus.MessageBus;

import comm.messages.ConnectionInfoMessage;

/**
 * Dispatches the script named by the message destination.
 */
public class ScriptHandler extends MessageHandlerBase<CommScriptMsg>
{
	private static final boolean IS_SERVER_WAITING_FOR_REPLY = true;

	private final ScriptService scriptExecutor;

	@Inject
	public ScriptHandler(ScriptService scriptExecutor,
						 MessageBus messageBus)
	{
		super(messageBus);
		this.scriptExecutor = scriptExecutor;
	}

	private void processScript(CommScriptMsg message)
	{
		ScriptRunOptions runOptions = new ScriptRunOptions
				.Builder()
				.withServerWaitingForReply(IS_SERVER_WAITING_FOR_REPLY)
				.withScriptResultHandler(result -> {
					// Replies only to requests, and only once the result handler runs, so the
					// reply timing follows script completion.
					if (message.isRequest())
					{
						sendReply(message);
					}
				})
				.build();

		scriptExecutor.dispatch(message.getDestination(), runOptions);
	}

	private void sendReply(CommScriptMsg message)
	{
		ConnectionInfoMessage reply = new ConnectionInfoMessage();

		reply.reset(5);
		// The reply copies status and sequence id, and the original message type goes into the
		// network type field.
		reply.setMessageStatus(message.getMessageStatus());
		reply.setSessionId(message.getSequenceId());
		reply.setNetworkType(message.getMsgType());

		sendResponse(reply);
	}

	@Override
	public void handle(CommScriptMsg message)
	{
		processScript(message);
	}
}
