/*
 * Listens on the message bus for account configuration messages and for the post-startup event,
 * and moves the work onto the Pipeline so the bus handler returns at once. An
 * "apply_configuration" action passes the bundled account to ExchangeAccountProcessor.syncAccount
 * without a key-value store. A "cancel_configuration" action only builds a user-canceled error
 * text and sends it as an ERROR-level message, and other actions do nothing. Post-startup asks
 * SystemExchangeIdProvider to store the device id.
 */
package app.exchange;

import android.content.Context;

import app.feature.FeatureException;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import comm.messages.LogEventType;
import com.google.inject.Inject;
import ds.message.LogLevel;
import email.EmailErrorMessages;
import email.exchange.FullExchangeAccount;
import execution.SimpleTask;
import execution.Pipeline;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ExchangeMessageReceiver
{
	private static final Logger LOG = LoggerFactory.getLogger(ExchangeMessageReceiver.class);

	private final ExchangeAccountProcessor processor;
	private final SystemExchangeIdProvider startupHandler;
	private final Pipeline taskRunner;
	private final Context context;
	private final MessageBus eventDispatcher;

	@Inject
	public ExchangeMessageReceiver(ExchangeAccountProcessor processor,
								   SystemExchangeIdProvider startupHandler,
								   Pipeline taskRunner,
								   Context context,
								   MessageBus eventDispatcher)
	{

	   this.processor = processor;
	   this.startupHandler = startupHandler;
	   this.taskRunner = taskRunner;
	   this.context = context;
	   this.eventDispatcher = eventDispatcher;
	}

	@Subscriptions(@Subscription("net.quaritor.mobicontrol.eas.Processor"))
	public void handleMessage(final Message2 msg) throws MessageDeliveryException
	{
		LOG.info("message: {}", msg);
		// Bundle and action are read on the calling thread and captured as finals for the task,
		// which may run later.
		final MessageBundle bundle = msg.getData();
		final String action = msg.getAction();

		taskRunner.execute(new SimpleTask<Object, Throwable>()
		{
			@Override
			protected void executeInternal()
			{
				try
				{
					if ("apply_configuration".equals(action))
					{
						FullExchangeAccount account = (FullExchangeAccount) bundle.getObject("settings");
						processor.syncAccount(account, null);
					}
					else if ("cancel_configuration".equals(action))
					{
						String settingsId = bundle.getString("emailSettingsId");
						// The suffix has the form " {email;id}"; for example, email x and id 7
						// give " {x;7}", which is appended to the localized user-canceled text.
						String email = " {" + bundle.getString("emailAddress") + ";" + settingsId + "}";
						String errMsg = context.getString(EmailErrorMessages.getUserCanceledResId("email")) + email;

						eventDispatcher.sendMessage(
								DsMessage.create(errMsg, LogEventType.DEVICE_ERROR, LogLevel.ERROR)
						);
					}
				} catch (FeatureException e)
				{
					LOG.error("FeatureProcessor", e);
				}
			}
		});
	}

	@Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
	public void onPostStartup()
	{
		taskRunner.execute(new SimpleTask<Object, Throwable>()
		{
			@Override
			protected void executeInternal()
			{
		startupHandler.storeDeviceId(true);
			}
		});
	}
}
