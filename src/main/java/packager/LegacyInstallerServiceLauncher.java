/*
 * Package intent sender for the legacy installer: each intent targets
 * LegacyPackageInstallerService and is dispatched with Context.startService, using the same
 * injected context to build and send it.
 */
package packager;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.mobicontrol.packager.LegacyPackageInstallerService;

public class LegacyInstallerServiceLauncher extends PackageIntentSender {
    private final Context context;

    @Inject
    public LegacyInstallerServiceLauncher(Context context) {
        this.context = context;
    }

    @Override
    Intent createIntent() {
        return new Intent(context, LegacyPackageInstallerService.class);
    }

    @Override
    void dispatch(Intent intent) {
        context.startService(intent);
    }
}
