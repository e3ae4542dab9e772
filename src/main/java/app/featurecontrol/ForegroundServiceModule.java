/*
 * Reuses ForegroundServiceModule2's bindings unchanged under a Samsung detector group and its own
 * module id.
 */
package app.featurecontrol;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.Vendor2;

@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("enable-foreground-service")
public class ForegroundServiceModule extends ForegroundServiceModule2 {
}
