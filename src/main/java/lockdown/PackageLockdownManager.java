/*
 * Lockdown control built on the kiosk activity component and on activity launches; start and
 * enforce do nothing. stop launches the HomeIntents intent as a separate task and then relaunches
 * the kiosk activity with auto-launch, and refresh shows the kiosk main screen. release and reset
 * change the kiosk component's enabled state.
 */
package lockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.lockdown3.HomeIntents;
import app.messagebus.Subscriber;

import app.lockdown.ProfileSwitchException;

@Subscriber
public class PackageLockdownManager implements LockdownControl {

    private final Context context;
    private final PackageManager packageManager;
    private final KioskActivityLauncher kioskHelper;

    @Inject
    public PackageLockdownManager(final Context context, final PackageManager packageManager, final KioskActivityLauncher kioskHelper) {
        this.context = context;
        this.packageManager = packageManager;
        this.kioskHelper = kioskHelper;
    }

    @Override
    public void start() throws ProfileSwitchException {
    }

    @Override
    public void stop() throws ProfileSwitchException {
        launchSettingsActivity();
        kioskHelper.startKioskActivityWithAutoLaunch(context, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Override
    public void refresh() {
        kioskHelper.showMainScreen();
    }

    @Override
    public void enforce() throws ProfileSwitchException {
    }

    @Override
    public void release() {
        // DEFAULT hands the state back to what the manifest declares, whereas reset forces the
        // component enabled.
        setKioskActivityState(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    @Override
    public void reset() {
        setKioskActivityState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private void setKioskActivityState(int newState) {
        // The component is this app's package plus kioskHelper.getScreenClass(); DONT_KILL_APP
        // keeps the app process alive while the state changes.
        packageManager.setComponentEnabledSetting(new ComponentName(context, kioskHelper.getScreenClass()), newState,
                PackageManager.DONT_KILL_APP);
    }

    void launchSettingsActivity() {
        Intent intent = HomeIntents.create();
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }
}
