/*
 * For the listed Samsung MDM device models, adds SyncingCertificateStore to the snapshot item
 * multibinder, so it joins the other snapshot items that the multibinder collects.
 */
package certificate;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup ({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5,
                  DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup (Vendor2.SAMSUNG)
@ModuleId ("certificate-snapshot")
public class CertificateSnapshotModule3 extends BaseBindingsModule {

  @Override
  protected void configure () {
    getSnapshotItemBinder ().addBinding ().to (SyncingCertificateStore.class);
  }
}
