/*
 * Binds the controller and the feature handler as singletons and adds the handler to the
 * apply-command map. The annotations carry the module's managed modes, minimum SDK level, detector
 * group and module id.
 */
package credentials2;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ManagedModes
@VersionRange(min = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("credential-manager-control")
public final class CredentialManagementModule extends BaseBindingsModule {
    @Override
    public void configure() {
        bind(CredentialManagementController.class).in(Singleton.class);
        // The key must match CredentialManagementFeature.FEATURE_NAME for commands to reach this
        // handler.
        getApplyCommandBinder()
                .addBinding("CredentialManagement")
                .to(CredentialManagementFeature.class).in(Singleton.class);
    }
}
