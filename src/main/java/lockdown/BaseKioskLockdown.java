/*
 * Shared base for kiosk lockdown controls. stop clears the recent-task history and then relaunches
 * the kiosk activity, and refresh asks the launcher to show its main screen. release and reset
 * switch the enabled state of the kiosk screen component through PackageManager. Subclasses reach
 * the injected context, settings store and application control manager through protected getters,
 * and may override startKioskActivity.
 */
package lockdown;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.lockdown.ProfileSwitchException;
import app.recents.RecentHistoryCleaner;

public abstract class BaseKioskLockdown implements LockdownControl {
    private static final Logger LOG = LoggerFactory.getLogger(BaseKioskLockdown.class);
    private final LockdownSettingsStore lockdownService;
    private final Context context;
    private final PackageManager packageManager;
    private final RecentHistoryCleaner historyManager;
    private final ApplicationControlManager appControlManager;
    protected final KioskActivityLauncher kioskActivityLauncher;

    @Inject
    public BaseKioskLockdown(Context context,
                             LockdownSettingsStore lockdownService,
                             PackageManager packageManager,
                             RecentHistoryCleaner historyManager,
                             ApplicationControlManager appControlManager,
                             KioskActivityLauncher kioskActivityLauncher) {
        this.historyManager = historyManager;
        this.context = context;
        this.lockdownService = lockdownService;
        this.packageManager = packageManager;
        this.appControlManager = appControlManager;
        this.kioskActivityLauncher = kioskActivityLauncher;
    }

    /**
     * History is cleared before the launch, so the recents list does not still offer the apps used
     * before the kiosk screen returns.
     */
    private void clearHistoryAndStartKiosk() throws ProfileSwitchException {
        LOG.debug("Clearing history and starting Kiosk");
        this.historyManager.clearRecentHistory();
        startKioskActivity();
    }

    @Override
    public void stop() throws ProfileSwitchException {
        clearHistoryAndStartKiosk();
    }

    @Override
    public void refresh() {
        kioskActivityLauncher.showMainScreen();
    }

    @Override
    public void release() {
        // COMPONENT_ENABLED_STATE_DEFAULT returns the kiosk screen component to the state declared
        // in the manifest; DONT_KILL_APP keeps the running process alive while the change applies.
        packageManager.setComponentEnabledSetting(new ComponentName(context, kioskActivityLauncher.getScreenClass()), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void reset() {
        // Forces the kiosk screen component on whatever its manifest state, again without killing
        // the app; reset and release are the two halves of this switch.
        packageManager.setComponentEnabledSetting(new ComponentName(context, kioskActivityLauncher.getScreenClass()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    protected ApplicationControlManager getApplicationControlManager() {
        return appControlManager;
    }

    protected Context getContext() {
        return context;
    }

    protected LockdownSettingsStore getLockdownService() {
        return lockdownService;
    }

    /**
     * Overridable hook. stop reaches it through clearHistoryAndStartKiosk, so an override also
     * changes what stop launches.
     */
    protected void startKioskActivity() {
        LOG.debug("starting kiosk activity");

        // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition when the kiosk screen comes
        // to the front.
        kioskActivityLauncher.startKioskActivityWithAutoLaunch(context, Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }
}
