/*
 * A concrete packager bindings module, selected through the vendor detector group and the module
 * id in its annotations.
 */
package packager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId(value = "packager")
public class SamsungPackagerModule extends PackagerModule {
}
