/*
 * Launcher lockdown variant that overrides three hooks of SamsungLauncherLockdown. It starts a
 * home intent before the kiosk activity, and it filters the package lists for enabling and
 * disabling, passing every package except "android" to the inherited disableApp and enableApp.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.recents.RecentHistoryCleaner;
import app.lockdown3.HomeIntents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LauncherEnableBlocker extends SamsungLauncherLockdown {
private static final String ANDROID_PACKAGE = "android";

  private static final Logger LOG = LoggerFactory.getLogger(LauncherEnableBlocker.class);

  @Inject
  LauncherEnableBlocker(final Context context,
                        final ApplicationService applicationService,
                        final ApplicationControlManager applicationControlManager,
                        final LockdownSettingsStore settings,
                        final PackageManager packageManager,
                        final RecentHistoryCleaner applicationPolicyHelper,
                        final KioskActivityLauncher kioskActivityLauncher) {
    super(context, applicationService, applicationControlManager, settings, packageManager, applicationPolicyHelper, kioskActivityLauncher);
  }

  @Override
  protected void startKioskActivity() {
    // The home intent goes out first with FLAG_ACTIVITY_MULTIPLE_TASK, then the kiosk activity
    // starts with FLAG_ACTIVITY_NO_ANIMATION, so the kiosk activity is the later launch.
    final Intent appIntent = HomeIntents.createHomeIntent();
    appIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    context.startActivity(appIntent);
    kioskActivityLauncher.startKioskActivityWithAutoLaunch(context, Intent.FLAG_ACTIVITY_NO_ANIMATION);
  }

  @Override
  protected void disableApps(final List<String> targetPackages) {
    for (final String targetPackageName : targetPackages) {
      if (!ANDROID_PACKAGE.equalsIgnoreCase(targetPackageName)) {
        disableApp(targetPackageName);
        LOG.debug("Disable:{}", targetPackageName);
      } else {
        LOG.warn("Ignore disable:{}", targetPackageName);
      }
    }
  }

  @Override
  protected void enableApps(final ImmutableCollection<String> targetPackages) {
    for (final String targetPackageName : targetPackages) {
      if (!ANDROID_PACKAGE.equalsIgnoreCase(targetPackageName)) {
        enableApp(targetPackageName);
        LOG.debug("enable:{}", targetPackageName);
      } else {
        LOG.warn("ignore disable:{}", targetPackageName);
      }
    }
  }
}
