/*
 * Watches package installs by registering the injected PackageReceiver for ACTION_PACKAGE_ADDED
 * broadcasts through ReceiverRegistrar, and later unregistering it from the Context. register must
 * come before unregister, since unregister assumes the receiver is registered on that same
 * Context.
 */
package app.enrollment4;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import install.PackageInstallObserver;

import app.broadcast.ReceiverRegistrar;
import net.quaritor.mobicontrol.common.configuration.PackageReceiver;

public class PackageInstallWatcher implements PackageInstallObserver {

    private final Context context;
    private final ReceiverRegistrar registrar;
    private final PackageReceiver packageReceiver;

    @Inject
    public PackageInstallWatcher(Context context, PackageReceiver packageReceiver, ReceiverRegistrar registrar) {
        this.context = context;
        this.packageReceiver = packageReceiver;
        this.registrar = registrar;
    }

    @Override
    public void register() {
        IntentFilter packageInstallFilter = new IntentFilter();
        packageInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Needed because ACTION_PACKAGE_ADDED broadcasts carry a package: URI as their data, and a
        // filter with no data scheme would not match them.
        packageInstallFilter.addDataScheme("package");
        // Registered exported, so broadcasts sent from outside this app can reach the receiver.
        registrar.registerReceiver(context, packageReceiver, packageInstallFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void unregister() {
        context.unregisterReceiver(packageReceiver);
    }
}
