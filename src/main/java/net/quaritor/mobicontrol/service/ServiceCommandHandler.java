/*
 * Turns a Message2 into an explicit START_SERVICE intent for the app's own package and starts the
 * service with it. Bus messages on the service Control channel arrive through receive.
 * AppLauncherTask and the restart alarm call the static startServiceCommand directly. Actions that
 * MessageType.forName does not recognise are logged and dropped.
 */
package net.quaritor.mobicontrol.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util2.BundleSerializer;

import app.control.MessageType;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.service.Control"))
public class ServiceCommandHandler implements MessageReceiver {

    public static final String FOREGROUND_EXTRA_KEY = "startForeground";

    private static final Logger logger = LoggerFactory.getLogger(ServiceCommandHandler.class);

    private final Context context;

    @Inject
    public ServiceCommandHandler(Context context) {
        this.context = context;
    }

    static void startServiceCommand(final Context context, final Message2 message) {
        if (MessageType.forName(message.getAction()).isPresent()) {
            // The action is the package name plus ".START_SERVICE", e.g. package "a.b" gives
            // "a.b.START_SERVICE". setPackage keeps resolution inside this app.
            final Intent intent = new Intent(context.getPackageName() + ".START_SERVICE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("params", message.getAction());

            // The extra data is added after "params", so an extra-data key named "params" would
            // overwrite the action string.
            intent.putExtras(BundleSerializer.toBundle(message.getExtraData()));
            ServiceCommandHandler.startServiceOrForeground(context, intent);
        } else {
            logger.warn("Unsupported service command {}", message.getAction());
        }
    }

    private static void startServiceOrForeground(final Context context, final Intent intent) {
        try {
            // From Android O on, a background start can throw. The catch then retries as a
            // foreground service with startForeground=true. Before O there is no fallback: the
            // error is logged and the command is lost.
            context.startService(intent);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                logger.debug("Starting service in the foreground", e);
                intent.putExtra(FOREGROUND_EXTRA_KEY, true);
                context.startForegroundService(intent);
            } else {
                logger.error("Could not start service!", e);
            }
        }
    }

    @Override
    public void receive(Message2 message) {
        logger.debug("begin {}", message);
        startServiceCommand(context, message);
        logger.debug("end");
    }
}
