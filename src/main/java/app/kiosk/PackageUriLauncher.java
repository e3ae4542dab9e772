/*
 * Starts an activity whose intent action is the URI host. Before starting, it pins the intent to
 * the package that resolves it by default. A host without a dot gets the default package prefix
 * prepended. A failure to start is logged and reported as false rather than thrown.
 */
package app.kiosk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import app.util2.StringUtils;

import toast.ToastManager;

import app.launch.LaunchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageUriLauncher extends UriLaunchHandler {
    private static final Logger logger = LoggerFactory.getLogger(PackageUriLauncher.class);

    private static final String defaultPackagePrefix = "net.quaritor.mobicontrol.";

    @Inject
    public PackageUriLauncher(ApplicationStartManager startManager, ToastManager messenger) {
        super(startManager, messenger);
    }

    @Override
    boolean launch(Activity activity, Uri commandUrl) throws LaunchException {
        String packageName = commandUrl.getHost();
        // A dotted host is used as given, while a host such as settings becomes the default prefix
        // followed by settings.
        if (!packageName.contains(".")) {
            packageName = defaultPackagePrefix + packageName;
        }

        Intent intent = new Intent(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If nothing resolves, the intent stays implicit and is handed to the start manager
        // unchanged.
        ResolveInfo activityInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo != null) {
            String activityPackage = activityInfo.activityInfo.packageName;
            // An empty package name leaves the intent unpinned.
            if (StringUtils.isNotEmpty(activityPackage)) {
                intent.setPackage(activityPackage);
            }
        }
        try {
            getStartManager().startApplication(activity, intent);
        } catch (Exception e) {
            logger.error("exception", e);
            return false;
        }
        return true;
    }
}
