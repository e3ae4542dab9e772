/*
 * Sets app-op modes for packages by looking up each package's uid through PackageManager and
 * passing it to AppOpsManager.setMode. The three public methods only choose the target package and
 * the mode (MODE_IGNORED or MODE_ALLOWED). They all go through one private setter, which catches
 * every failure and logs it.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppOpsPermissionSetter implements AppOpsPermissionHelper {

    private static final Logger LOG = LoggerFactory.getLogger(AppOpsPermissionSetter.class);

    private final Context context;
    private final AppOpsManager appOpsManager;
    private final String packageName;

    @Inject
    public AppOpsPermissionSetter(Context context, @QualifierAnnotation String packageName) {
        this.context = context;
        appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        this.packageName = packageName;
    }

    /**
     * setMode needs both the uid and the package name, so the uid is looked up first. An unknown
     * package throws NameNotFoundException, which ends up in the catch below.
     */
    private void setAppOpMode(int appOp, String targetPackage, int mode) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(targetPackage, 0);
            appOpsManager.setMode(appOp, appInfo.uid, targetPackage, mode);
        } catch (Exception ex) {
            // Callers get no error signal; a failed lookup or a rejected setMode call only
            // produces this log line with the exception message.
            LOG.error("Couldn't set permission for {} due to {}", targetPackage, ex.getMessage());
        }
    }

    @Override
    public void ignoreAppOp(int appOp, String targetPackage) {
        setAppOpMode(appOp, targetPackage, AppOpsManager.MODE_IGNORED);
    }

    @Override
    public void setAppOpDefault(int appOp) {
        // Uses the injected package name, so this sets the op to MODE_ALLOWED for that package
        // rather than resetting it to MODE_DEFAULT.
        allowAppOp(appOp, packageName);
    }

    @Override
    public void allowAppOp(int appOp, String packageName) {
        setAppOpMode(appOp, packageName, AppOpsManager.MODE_ALLOWED);
    }
}
