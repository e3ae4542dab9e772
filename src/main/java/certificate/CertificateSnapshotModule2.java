/*
 * Guice module for Google COPE managed devices on API 26 and up. It adds
 * PoAgentCertificateProvider as one more entry in the snapshot item binder that the base bindings
 * module supplies.
 */
package certificate;

import android.os.Build;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@VersionRange(min = Build.VERSION_CODES.O)
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("certificate-snapshot")
public class CertificateSnapshotModule2 extends BaseBindingsModule {
    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(PoAgentCertificateProvider.class);
    }

}
