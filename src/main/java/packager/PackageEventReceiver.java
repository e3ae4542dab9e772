/*
 * Reacts to package broadcasts whose data URI names a package. When this app's own package is
 * replaced it may show the splash screen once and removes the Info/LID setting; when any package
 * other than the system settings app is added it may enter lockdown and then posts a
 * PACKAGE_INSTALLED message on the bus. Settings storage holds the one-shot splash flag, and the
 * lockdown controller decides both whether the splash may show and whether lockdown applies.
 */
package packager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.broadcast.AbstractIntentReceiver;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Collection;

import lockdown.LockdownController3;
import app.lockdown.ProfileSwitchException;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriptions(
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED")
)
public class PackageEventReceiver extends AbstractIntentReceiver {
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * Boolean flag that requests the splash screen after this app is replaced; it is cleared once
     * the splash starts.
     */
    public static final SettingsKey HIDDEN_TAGS = SettingsKey.of("_private", "topmost");

    private static final Logger logger = LoggerFactory.getLogger(PackageEventReceiver.class);

    private final SettingsStorage preferences;
    private final LockdownController3 lockdownManager;
    private final MessageBus eventBus;
    private final Class splashActivity;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public PackageEventReceiver(Context context,
                                @Named("named-splash-activity") Class<? extends Activity> splashActivity,
                                MessageBus eventBus, SettingsStorage preferences, LockdownController3 lockdownManager, PackageManagerHelper packageManagerHelper) {
        super(context);

        this.eventBus = eventBus;
        this.preferences = preferences;
        this.splashActivity = splashActivity;
        this.lockdownManager = lockdownManager;
        this.packageManagerHelper = packageManagerHelper;
    }

    private void markInfoShown() {
        preferences.remove(SettingsKey.of("Info", "LID"));
    }

    /**
     * True when the package is among the launchers the helper reports; if that lookup throws, the
     * answer is true, so lockdown is still attempted.
     */
    private boolean isThirdPartyLauncher(String packageName) {
        try {
            Collection<String> launcherPackages = packageManagerHelper.getNonSotiLaunchers();
            return launcherPackages.contains(packageName);
        } catch (ManagerGenericException e) {
            logger.error("ManagerGeneric", e);
            return true;
        }
    }

    /**
     * Only a replace of this app's own package counts; a replace of another package, or an add of
     * this one, gives false.
     */
    private static boolean isPackageReplaced(Context context, String action, String packageName) {
        return context
                .getPackageName()
                .equals(packageName) && Intent.ACTION_PACKAGE_REPLACED.equals(action);
    }

    private void notifyPackageInstalled(String packageName) {
        MessageBundle bundle = new MessageBundle();
        bundle.putString("package", packageName);
        // The message carries the package under the key "package", with an empty second argument.
        Message2 msg = new Message2("net.quaritor.mobicontrol.PACKAGE_INSTALLED", "", bundle);
        eventBus.sendMessage(msg);
    }

    private void launchSplashIfNeeded(Context context) {
        // A missing value reads as false.
        boolean shouldShowSplash = (boolean) preferences.getValue(HIDDEN_TAGS).getBoolean().or(false);
        // The splash is skipped while the device is locked, and the flag then stays set for a
        // later replace.
        if (shouldShowSplash && !lockdownManager.isLocked()) {
            // Cleared before the activity starts, so the splash is shown at most once per setting
            // of the flag.
            preferences.clear(HIDDEN_TAGS);

            logger.debug("starting Splash activity...");
            startSplashActivity(context);
        }
    }

    private void startLockdownIfNeeded(String packageName) {
        // Lockdown is entered only in single-app mode and only for a launcher package; a failed
        // profile switch is logged and does not stop the installed message.
        if (lockdownManager.isSingleAppMode() && isThirdPartyLauncher(packageName)) {
            try {
                logger.debug("lockdown enabled - startLockdown()");
                lockdownManager.enterLockdown();
            } catch (ProfileSwitchException e) {
                logger.error("LockDown", e);
            }
        }
    }

    private void startSplashActivity(Context context) {
        Intent intent = new Intent(context, splashActivity);
        // NEW_TASK is required to start an activity from a non-activity context such as a
        // receiver; NO_HISTORY keeps the splash out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("agentUpgraded", 1);

        // Restricting the intent to this app's package keeps it from resolving to an activity in
        // another app.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        logger.debug("Got intent: {}", intent);

        // Intents without data carry no package name and are dropped before any check.
        if (intent.getData() == null) {
            return;
        }
        // For a data URI such as "package:com.example.app" the scheme-specific part is
        // "com.example.app".
        String packageName = intent
                .getData()
                .getSchemeSpecificPart();

        if (isPackageReplaced(context, action, packageName)) {
            launchSplashIfNeeded(context);
            markInfoShown();
        }

        // The settings app is excluded by a case-insensitive name compare; lockdown is handled
        // before the message is sent.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !SETTINGS_PACKAGE.equalsIgnoreCase(packageName)) {
            startLockdownIfNeeded(packageName);
            notifyPackageInstalled(packageName);
        }
    }
}
