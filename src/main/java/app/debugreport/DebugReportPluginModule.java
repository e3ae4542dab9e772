/*
 * Guice module that contributes MdmLogCollector to the multibound set of LogCollector instances
 * for the device models listed in @RecipeGroup.
 */
package app.debugreport;

import com.google.inject.multibindings.Multibinder;

import app.catalog.detection.LogCollector;
import app.catalog.detection.MdmLogCollector;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.ServiceMarker;
import app.policy.DeviceModel2;

/**
 * Plugin module that binds {@link MdmLogCollector} as a log collector.
 */
@ServiceMarker
@RecipeGroup({DeviceModel2.SOTI_MDM10,
        DeviceModel2.SOTI_MDM118,
        DeviceModel2.SOTI_MDM120,
        DeviceModel2.SOTI_MDM122,
        DeviceModel2.SOTI_MDM125,
        DeviceModel2.SOTI_MDM126,
        DeviceModel2.SOTI_MDM127,
        DeviceModel2.SOTI_MDM22})
@ModuleId("debug-report-plugin")
public class DebugReportPluginModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // newSetBinder returns the same set for every module that calls it with LogCollector. This
        // binding therefore joins the collectors added elsewhere instead of replacing them.
        Multibinder<LogCollector> logsBinder = Multibinder.newSetBinder(binder(), LogCollector.class);
        logsBinder.addBinding().to(MdmLogCollector.class);
    }
}
