/*
 * Wraps the system AppOpsManager for one injected name, which is passed wherever AppOpsManager
 * expects a package name, so checks and watches are scoped to this process's uid and that name.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;

public class AppOpsManagerWrapper {
    private final AppOpsManager appOpsManager;
    private final String permissionName;

    @Inject
    public AppOpsManagerWrapper(Context context, @QualifierAnnotation String permissionName) {
        this.permissionName = permissionName;
        this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

    }

    public int checkMode(String op) {
        // checkOpNoThrow returns a mode such as MODE_ALLOWED or MODE_ERRORED instead of throwing a
        // SecurityException when the uid and package do not match.
        return appOpsManager.checkOpNoThrow(op, Process.myUid(), permissionName);
    }

    public void watchModeExclusively(String op, AppOpsManager.OnOpChangedListener listener) {
        // Removing the listener first keeps it from staying registered for an earlier op when it
        // is reused for this one.
        stopWatching(listener);
        appOpsManager.startWatchingMode(op, permissionName, listener);
    }

    public void watchMode(String op, AppOpsManager.OnOpChangedListener listener) {
        appOpsManager.startWatchingMode(op, permissionName, listener);
    }

    public void stopWatching(AppOpsManager.OnOpChangedListener listener) {
        appOpsManager.stopWatchingMode(listener);
    }
}
