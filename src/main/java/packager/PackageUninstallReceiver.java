/*
 * Turns Android package-removed intents into a PACKAGE_UNINSTALLED bus message carrying the
 * package name and whether the removal is part of a replacement.
 */
package packager;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.broadcast.AbstractIntentReceiver;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(
        @Subscription("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED")
)
public class PackageUninstallReceiver extends AbstractIntentReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageUninstallReceiver.class);

    private final MessageBus messageBus;

    @Inject
    public PackageUninstallReceiver(Context context, final MessageBus messageBus) {
        super(context);
        this.messageBus = messageBus;
    }


    private void sendUninstallMessage(String packageName, boolean replacing) {
        MessageBundle bundle = new MessageBundle();
        bundle.putString("package", packageName);
        bundle.putBoolean("isReplacing", replacing);
        Message2 message = new Message2("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", "", bundle);
        messageBus.publish(message);
    }

    @Override
    protected void handleIntent(Context context, Intent intent) {
        LOGGER.debug("Got intent: {}", intent);
        // EXTRA_REPLACING is read with a default of false, so intents without the extra count as
        // plain removals.
        boolean replacing = intent.getBooleanExtra(
                Intent.EXTRA_REPLACING, false);
        LOGGER.debug("Is replacing: {}", replacing);

        // Intents without a data URI are dropped. For a "package:com.example.app" URI, the
        // scheme-specific part is "com.example.app".
        if (intent.getData() != null) {
            String packageName = intent.getData().getSchemeSpecificPart();

            // Intents with any other action are ignored even when they carry data.
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                sendUninstallMessage(packageName, replacing);
            }
        }
    }
}
