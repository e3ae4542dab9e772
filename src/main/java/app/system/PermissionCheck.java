/*
 * Checks a permission in two stages: first the platform permission check, then, if the permission
 * maps to an app op, the app-op mode for the resolved package. Results are PERMISSION_GRANTED,
 * PERMISSION_DENIED, or -2 when the permission is held but the app op is not allowed.
 */
package app.system;

import android.content.Context;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.util.ObjectsCompat;

public final class PermissionCheck {

  public static int checkPermission(final Context context, final String permission, final int pid, final int uid,
      final String packageHint) {

    final int permissionCheck = context.checkPermission(permission, pid, uid);
    if (permissionCheck == android.content.pm.PackageManager.PERMISSION_DENIED) {
      return android.content.pm.PackageManager.PERMISSION_DENIED;
    } else {
      final String appOpsString = AppOpsManagerCompat.permissionToOp(permission);
      if (appOpsString == null) {
        // permission not available as AppOps code
        return android.content.pm.PackageManager.PERMISSION_GRANTED;
      } else {
        final String packageName;
        // Without a hint, the first package registered for the uid is used.
        if (packageHint == null) {
          final String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
          if (packageNames != null && packageNames.length > 0) {
            packageName = packageNames[0];
          } else {
            // we don't know the calling package
            return android.content.pm.PackageManager.PERMISSION_DENIED;
          }
        } else {
          packageName = packageHint;
        }
        // A call counts as proxied when the uid is not this process's or the package is not this
        // app's; the op is then noted on that package's behalf, and otherwise checkOrNoteProxyOp
        // runs.
        final boolean binderCall =
            android.os.Process.myUid() != uid || !ObjectsCompat.equals(context.getPackageName(), packageName);
        final int appOpsOperation =
            binderCall ? AppOpsManagerCompat.noteProxyOpNoThrow(context, appOpsString, packageName)
                : AppOpsManagerCompat.checkOrNoteProxyOp(context, uid, appOpsString, packageName);
        if (appOpsOperation == android.app.AppOpsManager.MODE_ALLOWED) {
          return android.content.pm.PackageManager.PERMISSION_GRANTED;
        } else {
          // any mode other than MODE_ALLOWED denies the permission
          return -2;
        }
      }
    }
  }

  /**
   * Passes the pid, uid and package of this process, so binderCall is false and the
   * checkOrNoteProxyOp branch runs.
   */
  public static int checkOwnPermission(final Context context, final String permission) {
    return checkPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(),
        context.getPackageName());
  }
}
