/*
 * Adds SyncingCertificateStore to the snapshot item set for the managed profile, fully managed and
 * organization-owned profile modes under the Google detector. It shares its module id with
 * CertificateSnapshotItemModule.
 */
package certificate;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
    DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE,
    DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("certificate-snapshot")
public class CertificateSnapshotModule4 extends BaseBindingsModule {

@Override
protected void configure() {
    getSnapshotItemBinder().addBinding().to(SyncingCertificateStore.class);
    }
}
