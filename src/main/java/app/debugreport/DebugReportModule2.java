/*
 * Variant of DebugReportModule for the device models listed in @RecipeGroup and the GOOGLE
 * detector group. It overrides bindBaseReportItems so that the base report items are an
 * AdbLogCollector.
 */
package app.debugreport;

import com.google.inject.multibindings.Multibinder;

import app.catalog.detection.AdbLogCollector;
import app.catalog.detection.LogCollector;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes
@RecipeGroup({DeviceModel2.SOTI_MDM10,
        DeviceModel2.SOTI_MDM118,
        DeviceModel2.SOTI_MDM120,
        DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125,
        DeviceModel2.SOTI_MDM126,
        DeviceModel2.SOTI_MDM127,
        DeviceModel2.SOTI_MDM22})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("debug-report")
public class DebugReportModule2 extends DebugReportModule {
    @Override
    void bindBaseReportItems(Multibinder<LogCollector> reportItemsBinder) {
        // Adds to the LogCollector set binder passed in by the base module. Other modules can
        // contribute to the same set without conflicting.
        reportItemsBinder.addBinding().to(AdbLogCollector.class);
    }
}
