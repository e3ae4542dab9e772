package app.agent;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows/hides the agent icon by changing the enabled state of the splash activity component.
 */
public class SplashIconController implements IconStateListener {
    private static final Logger LOG = LoggerFactory.getLogger(SplashIconController.class);

    private final ActivityManager activityManager;
    private final PackageManager packageManager;
    private final Context context;
    /**
     * Raw Class that holds the injected splash activity named "named-splash-activity".
     */
    private final Class splashActivity;

    @Inject
    public SplashIconController(final ActivityManager activityManager,
                                final PackageManager packageManager,
                                final Context context,
                                @Named("named-splash-activity") Class<? extends Activity> splashActivity) {
        this.activityManager = activityManager;
        this.packageManager = packageManager;
        this.context = context;
        this.splashActivity = splashActivity;
    }

    /**
     * Only the first app task is excluded; with no tasks nothing happens.
     */
    private void excludeFromRecents() {
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        if (appTasks != null && !appTasks.isEmpty()) {
            appTasks.get(0).setExcludeFromRecents(true);
        }
    }

    @Override
    public void showIcon() {
        LOG.debug("show agent icon");
        ComponentName componentName = new ComponentName(context, splashActivity);
        // DEFAULT restores the manifest-declared state rather than forcing enabled. DONT_KILL_APP
        // keeps the process running through the change.
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void hideIcon() {
        LOG.debug("hide agent icon");
        // The task is excluded from recents before the component is disabled.
        excludeFromRecents();
        ComponentName componentName = new ComponentName(context, splashActivity);
        packageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
