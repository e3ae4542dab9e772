package app.zenvovo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Knows the authenticator apps' packages: whether a package is one (the wipe command leaves them
 * alone), whether one is installed, and how to open it.
 */
public class AuthenticatorPackageManager {
    private final Context context;

    @Inject
    public AuthenticatorPackageManager(Context context) {
        this.context = context;
    }

    public boolean isAuthenticatorPackage(String packageName) {
        for (AuthenticatorType type : AuthenticatorType.values()) {
            if (type.getPkgName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInstalled(AuthenticatorType type) {
        try {
            context.getPackageManager().getPackageInfo(type.getPkgName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent that opens the authenticator, or null where it has no launcher screen.
     */
    public Intent getLaunchIntent(AuthenticatorType type) {
        return context.getPackageManager().getLaunchIntentForPackage(type.getPkgName());
    }
}
