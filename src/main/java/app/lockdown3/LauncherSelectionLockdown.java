/*
 * Sets the chosen component as the preferred activity for the home filter, replacing any earlier
 * preference, through a PreferredActivityWriter. The set of alternatives passed with it is every
 * installed home activity, gathered fresh on each applyLockdown by queryLaunchers. Any exception
 * from the write is logged and swallowed.
 */
package app.lockdown3;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.agent.QualifierAnnotation;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements kiosk mode by setting the selected launcher as a default home activity.
 */

public class LauncherSelectionLockdown extends BaseLockdownController {
    private static final Logger LOG = LoggerFactory.getLogger(LauncherSelectionLockdown.class);

    private final PackageManager packageManager;
    private final PreferredActivityWriter preferredActivityWriter;

    @Inject
    public LauncherSelectionLockdown(final Context context,
                                     final PackageManager packageManager,
                                     final LockdownSettingsStore lockdownSettingsStore,
                                     @QualifierAnnotation final String packageName,
                                     final UiNavigator uiNavigator,
                                     final PreferredActivityWriter preferredActivityWriter) {
        super(context, packageManager, lockdownSettingsStore, packageName, uiNavigator);
        this.packageManager = packageManager;
        this.preferredActivityWriter = preferredActivityWriter;
    }

    private List<ComponentName> queryLaunchers() {

        // Flag 0 lists home activities whether or not they declare CATEGORY_DEFAULT.
        List<ResolveInfo> infos = packageManager.queryIntentActivities(HomeIntents.createHomeIntent(), 0);

        List<ComponentName> components = new ArrayList<ComponentName>();

        LOG.debug("Launchers installed on device");
        for (ResolveInfo info : infos) {
            final ActivityInfo activityInfo = info.activityInfo;
            // Results without activity info are skipped, and below so are entries with an empty
            // package or class name, so each listed entry is a complete package/class pair.
            if (activityInfo == null)
                continue;
            final String packageName = activityInfo.packageName;
            final String name = activityInfo.name;
            if (isNonEmpty(packageName) && isNonEmpty(name)) {
                final ComponentName componentName = new ComponentName(packageName, name);
                components.add(componentName);
                LOG.debug("{}", componentName.toString());
            }
        }

        return components;
    }

    private static boolean isNonEmpty(final String string) {
        return !TextUtils.isEmpty(string);
    }

    @Override
    protected void applyLockdown(final ComponentName component) {
        final List<ComponentName> components = queryLaunchers();
        try {
            // Nothing checks that the component appears in the queried list; it is handed to the
            // writer as is.
            preferredActivityWriter.replacePreferredActivity(HomeIntents.createHomeFilter(),  components, component);
            LOG.debug("Launchers switched {}", component.toString());
        } catch (Exception e) {
            // Catches every Exception, including one from a null component or a denied permission,
            // so a failed switch is only logged.
            LOG.error("Could not set default home launcher ", e);
        }
    }
}
