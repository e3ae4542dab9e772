package app.install;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Tells whether Google Play services is installed. Without it the agent's device admin may be
 * activated silently (the administration managers ask).
 */
public class InstalledChecker {

    static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private final Context context;

    @Inject
    public InstalledChecker(final Context context) {
        this.context = context;
    }

    public boolean isInstalled() {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
