/*
 * Re-applies kiosk home locking when one particular system auto-install package changes. The
 * message bus delivers package install, uninstall and change events to onPackageChanged, which
 * takes the original broadcast intent from the message extras. Only a change event for that
 * package, while isHomeDefault holds, locks the device to kiosk and then sends a kiosk refresh
 * message.
 */
package app.kiosk;

import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.lockdown3.HomeLauncherManager;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

@Subscriber
public class HomeDefaultPackageListener extends LockdownPolicy {

    private static final Logger LOGGER = LoggerFactory.getLogger(HomeDefaultPackageListener.class);
    private final HomeLauncherManager homeDefaultChecker;
    private final MessageBus messageBus;

    @Inject
    public HomeDefaultPackageListener(
            LockdownSettingsStore lockdownSettingsStore,
            HomeLauncherManager homeDefaultChecker,
            MessageBus messageBus) {
        super(lockdownSettingsStore);
        this.homeDefaultChecker = homeDefaultChecker;
        this.messageBus = messageBus;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"),
            @Subscription("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED"),
            @Subscription("Messages.Destinations.BROADCAST_PACKAGE_CHANGED")
    })
    public void onPackageChanged(Message2 event) {
        Intent intent = (Intent) event.getExtras().getObject("broadcast_message");
        String action = intent.getDataString();

        // Matching is a substring test on the intent's data string, which for Android package
        // broadcasts is a package: URI that names the package.
        if (action.contains("com.honeywell.systemtools.autoinstall")) {
            LOGGER.info("system package change, check for home default");
            if ("Messages.Destinations.BROADCAST_PACKAGE_CHANGED".equals(event.getDestination()) && isHomeDefault()) {
                homeDefaultChecker.lockToKiosk();
                messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.lockdown.kiosk.refresh"));
            }
        }
    }

    public boolean isHomeDefault() {
        // True only when local hard blocking is disabled in the inherited lockdown settings and
        // the kiosk is not already active.
        return lockdownManager.isLocalHardBlockingDisabled() && !homeDefaultChecker.isKioskActive();
    }
}
