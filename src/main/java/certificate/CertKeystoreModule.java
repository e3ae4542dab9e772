/*
 * Declares no bindings of its own and inherits everything from ZebraKeystoreModule. It differs
 * from that parent only in its annotations, which tag it with cert-keystore.
 */
package certificate;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("cert-keystore")
public class CertKeystoreModule extends ZebraKeystoreModule {
}
