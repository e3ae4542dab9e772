/*
 * Makes this app the device's persistent home launcher while it is device owner and not yet
 * enrolled, and undoes that again. It does so by enabling a splash-lock activity component,
 * registering it with DevicePolicyManager as the persistent preferred home activity, and disabling
 * the status bar. shouldSkipPin gates pinAgent and setAgentAsLauncher, while removeAgentAsLauncher
 * runs its own checks. The public entry points are synchronized on the class, so enabling and
 * clearing do not interleave.
 */
package app.kickoff;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import agent.storage.DeviceStorageFactory;
import app.lockdown3.HomeIntents;

import net.quaritor.mobicontrol.admin.DeviceAdminAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides logic to set MobiControl as a Launcher.
 */
public final class LauncherHelper {

    private static final String zebraPackageName = "com.symbol.mxmf";
    /**
     * The splash-lock activity is referenced by class name and switched on and off through its
     * component enabled state.
     */
    private static final String splashLockClassName = "net.quaritor.mobicontrol.startup.SplashLockActivity";

    private static final Logger LOGGER = LoggerFactory.getLogger(LauncherHelper.class);

    private LauncherHelper() {
    }

    private static void disableSplashLock(Context context) {
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, splashLockClassName),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    private static void enableSplashLock(Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, splashLockClassName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    /**
     * Any state other than explicitly enabled counts as disabled here, including
     * COMPONENT_ENABLED_STATE_DEFAULT.
     */
    private static boolean isSplashLockDisabled(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(
                new ComponentName(context, splashLockClassName)
        ) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * The checks run in order and the first match skips: not device owner, then already enrolled
     * (the stored flag read through a fresh DeviceStorageFactory), then the vendor package being
     * installed. PinRequiredCondition reports readiness as the inverse of this result.
     */
    public static boolean shouldSkipPin(Context context) {
        if (isNotDeviceOwner(context)) {
            LOGGER.debug("This is not a work managed device or API version is below 21. Aborting.");
            return true;
        }

        if (EnrollmentStatus.isEnrolled(new DeviceStorageFactory(context))) {
            LOGGER.debug("Already enrolled, not necessary to pin");
            return true;
        }

        if (isZebraDevice(context)) {
            LOGGER.debug("Zebra devices don't need to pin yet");
            return true;
        }

        return false;
    }

    /**
     * true means the app is not device owner. If the check throws, the result is false, so callers
     * carry on as if the app were device owner.
     */
    public static boolean isNotDeviceOwner(Context context) {
        Context app = context.getApplicationContext();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

        try {
            return !dpm.isDeviceOwnerApp(app.getPackageName());
        } catch (Exception e) {
            LOGGER.error("Exception when checking for device owner", e);
            return false;
        }
    }

    private static boolean isZebraDevice(Context context) {
        try {
            // Presence is tested by looking the package up, and only NameNotFoundException is
            // turned into false.
            context.getPackageManager().getPackageInfo(zebraPackageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.info("Failed to find Zebra MX package, most likely not a Zebra device");
            return false;
        }
    }

    public static synchronized void pinAgent(Context context) {
        if (shouldSkipPin(context)) {
            return;
        }

        // The home intent is started first, then the splash-lock component is launched explicitly
        // in a new task.
        startHomeActivity(context);
        ComponentName component = new ComponentName(context, splashLockClassName);
        startComponent(context, component);
    }

    private static void startHomeActivity(Context context) {
        Intent intent = HomeIntents.createHomeIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * The component is enabled before it is registered as the persistent preferred home target.
     * Any exception is logged and swallowed, so a failure partway through can leave the component
     * enabled without the preference having been added.
     */
    public static synchronized void setAgentAsLauncher(Context context) {
        LOGGER.debug("Setting agent as launcher");

        if (shouldSkipPin(context)) {
            return;
        }

        ComponentName admin = new ComponentName(context, DeviceAdminAdapter.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        try {
            ComponentName splash = new ComponentName(context, splashLockClassName);
            enableSplashLock(context);
            dpm.addPersistentPreferredActivity(admin, HomeIntents.createHomeIntentFilter(), splash);
            dpm.setStatusBarDisabled(admin, true);
        } catch (Exception e) {
            LOGGER.error("Exception when setting agent as launcher", e);
        }
    }

    private static void startComponent(Context context, ComponentName activity) {
        Intent intent = new Intent();
        intent.setComponent(activity);
        // setFlags replaces any existing flags before the other two are added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static synchronized void removeAgentAsLauncher(Context context) {
        LOGGER.debug("Removing agent as launcher\"");

        // Removal does nothing when the app is not device owner, or when the splash lock already
        // reads as disabled.
        if (isNotDeviceOwner(context)) return;

        Context appContext = context.getApplicationContext();

        if (isSplashLockDisabled(appContext)) return;

        ComponentName admin = new ComponentName(appContext, DeviceAdminAdapter.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        try {
            // This clears every persistent preferred activity registered for this package, not
            // only the home one.
            dpm.clearPackagePersistentPreferredActivities(admin, appContext.getPackageName());
            disableSplashLock(context);
            dpm.setStatusBarDisabled(admin, false);
        } catch (Exception e) {
            LOGGER.error("Exception when removing agent as launcher", e);
        }
    }
}
