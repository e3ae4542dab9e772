/*
 * Package intent sender whose intents target PackageInstallerService and are dispatched through
 * that service's enqueueWork with the injected context, rather than by starting the service
 * directly.
 */
package packager;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.packager.PackageInstallerService;

public class InstallerServiceLauncher extends PackageIntentSender {
    private final Context context;

    @Inject
    public InstallerServiceLauncher(Context context) {
        this.context = context;
    }

    @Override
    Intent createIntent() {
        return new Intent(context, PackageInstallerService.class);
    }

    @Override
    void dispatch(Intent intent) {
        PackageInstallerService.enqueueWork(context, intent);
    }
}
