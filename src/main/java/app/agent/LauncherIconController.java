package app.agent;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.base.Optional;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherIconController implements IconStateListener {
    private static final Logger LOG = LoggerFactory.getLogger(LauncherIconController.class);
    private final Context context;

    public LauncherIconController(Context context) {
        this.context = context;
    }

    /**
     * Resolves this package's own MAIN/LAUNCHER activity; absent when none resolves or it has no
     * name.
     */
    private Optional<ComponentName> findLauncherComponent() {
        Optional<ComponentName> componentName = Optional.absent();

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, 0);

        if (ri != null) {
            ActivityInfo activityInfo = ri.activityInfo;
            if (activityInfo != null && activityInfo.name != null) {
                componentName = Optional.of(new ComponentName(context.getPackageName(), ri.activityInfo.name));
            }
        }
        return componentName;
    }

    private void excludeFromRecents() {
        // Unlike SplashIconController, this fetches ActivityManager on every call. Only the first
        // task is excluded.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
        if (appTasks != null && !appTasks.isEmpty()) {
            appTasks.get(0).setExcludeFromRecents(true);
        }

    }

    /**
     * DONT_KILL_APP keeps the process alive across the state change.
     */
    private void setIconState(ComponentName componentName, int state) {
        final PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void showIcon() {
        LOG.debug("show agent icon");
        Optional<ComponentName> launcherComponent = findLauncherComponent();
        if (launcherComponent.isPresent()) {
            // DEFAULT restores the manifest-declared state rather than forcing enabled.
            setIconState(launcherComponent.get(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        } else {
            LOG.debug("could not show agent icon");
        }
    }

    @Override
    public void hideIcon() {
        LOG.debug("hide agent icon");
        // The task is excluded from recents even when no launcher component is found.
        excludeFromRecents();
        Optional<ComponentName> launcherComponent = findLauncherComponent();
        if (launcherComponent.isPresent()) {
            setIconState(launcherComponent.get(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        } else {
            LOG.warn("could not hide agent icon");
        }
    }
}
