/*
 * Installs an existing package indirectly by launching
 * AfwCopeManagedDeviceAppInstallationActivityProxy with the package name in the
 * "package_to_install" extra. It returns true as soon as the activity is started, not when
 * installation finishes.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

public class Cope80ExistingApplicationManager implements CopeExistingApplicationManager {
    private final Context context;

    @Inject
    public Cope80ExistingApplicationManager(final Context context) {
        this.context = context;
    }

    @Override
    public boolean installExistingPackage(final String packageName) {
        final Intent intent = new Intent(context, AfwCopeManagedDeviceAppInstallationActivityProxy.class);
        intent.putExtra("package_to_install", packageName);
        // Restricts the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
        return true;
    }
}
