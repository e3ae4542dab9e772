/*
 * Starts an installed app, or one of its activities, named by a URI: the host is the package and
 * the path is the activity. launch shows different toasts for a missing package and for a failed
 * activity start, then rethrows the exception. addLaunchFlags sets this family's flags, and
 * subclasses override it.
 */
package app.kiosk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import app.util2.StringUtils;

import java.util.List;

import app.launch.LaunchActivityException;
import app.launch.LaunchException;
import app.launch.PackageNotFoundException;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import toast.ToastManager;

public class PackageLaunchHandler extends UriLaunchHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageLaunchHandler.class);

    private final PackageManager packageManager;

    @Inject
    public PackageLaunchHandler(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager,
            PackageManager packageManager) {
        super(applicationStartManager, toastManager);
        this.packageManager = packageManager;
    }

    /**
     * The URI host is the package name and the path, if any, the activity class.
     * An empty path launches the package's launcher activity.
     */
    private void launchPackage(Context activityContext, Uri uri) throws PackageNotFoundException, LaunchActivityException {
        // Example: for a URI with host com.example.app and path /.Main, packageName is
        // com.example.app and activity is /.Main.
        String packageName = uri.getHost();
        String activity = uri.getPath();

        LOGGER.debug("Launch a package: {} activity: {}", packageName, activity);

        if (StringUtils.isNullOrEmpty(activity)) {
            launchPackageMain(activityContext, packageName);
        } else {
            // Concatenation gives com.example.app/.Main, which is the flattened component form
            // that unflattenFromString reads back.
            launchActivity(activityContext, packageName + activity);
        }
    }

    private void launchActivity(Context activityContext, String activityName) throws LaunchActivityException {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // In flattened form, a class name that starts with a dot is expanded with the package
        // name, so /.Main names com.example.app.Main.
        ComponentName componentName = ComponentName.unflattenFromString(activityName);

        intent.setComponent(componentName);

        try {
            startIntent(activityContext, intent);
        } catch (Exception ex) {
            throw new LaunchActivityException(ex);
        }
    }

    private void launchPackageMain(Context activityContext, String packageName) throws PackageNotFoundException {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);

        List<ResolveInfo> resInfoList = this.packageManager.queryIntentActivities(mainIntent, 0);

        // An uninstalled package and a package with no launcher activity both end here as
        // PackageNotFoundException.
        if (resInfoList == null || resInfoList.isEmpty()) {
            throw new PackageNotFoundException(packageName);
        }

        // When a package exposes several launcher activities, the first one returned is used.
        ActivityInfo info = resInfoList.get(0).activityInfo;

        ComponentName componentName = new ComponentName(
                info.packageName,
                info.name);

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(componentName);

        try {
            startIntent(activityContext, launchIntent);
        } catch (Exception ex) {
            // Unlike the explicit-activity path, a start failure here is reported as a missing
            // package.
            throw new PackageNotFoundException(packageName, ex);
        }
    }

    @Override
    protected void addLaunchFlags(Intent intent) {
        // Overrides the base flags entirely: CLEAR_TASK takes the place of CLEAR_TOP, and NEW_TASK
        // is not added.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("LAUNCH_FROM", "SOTI_KIOSK");
    }

    @Override
    public boolean launch(Activity activityContext, Uri uri) throws LaunchException {
        try {
            launchPackage(activityContext, uri);
            return true;
        } catch (PackageNotFoundException pnfe) {
            // The user gets a toast, and the exception is still rethrown so the caller knows the
            // launch failed.
            showMessage(activityContext.getString(R.string.str_package_not_found));
            throw pnfe;
        } catch (LaunchActivityException lae) {
            showMessage(activityContext.getString(R.string.str_activity_not_found));
            throw lae;
        }
    }
}
