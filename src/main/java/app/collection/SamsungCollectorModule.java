/*
 * Extends the data collection module for the listed Samsung device models by adding
 * call-statistics collectors to the integer-keyed collector map built by the parent.
 */
package app.collection;

import com.google.inject.multibindings.MapBinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * @see DataCollectionModule
 */

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId(value = "data-collection")
public class SamsungCollectorModule extends DataCollectionModule {

    @Override
    protected MapBinder<Integer, CollectorBase> bindCollectors() {
        // Parent bindings come first, then each collector is registered under its own type id; a
        // Guice MapBinder rejects duplicate keys by default, so these ids must not clash with the
        // parent's.
        MapBinder<Integer, CollectorBase> binder = super.bindCollectors();
        binder.addBinding(SuccessCallsCollector.TYPE_ID).to(SuccessCallsCollector.class);
        binder.addBinding(MissedCallsCollector.MISSED_CALLS_ID).to(MissedCallsCollector.class);
        binder.addBinding(DroppedCallsCollector.DROPPED_CALLS_ID).to(DroppedCallsCollector.class);
        return binder;
    }
}
