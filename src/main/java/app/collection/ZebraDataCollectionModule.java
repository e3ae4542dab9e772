/*
 * Data collection module for Zebra recipe groups on KitKat or later. To the inherited bindings it
 * adds six battery collectors, each keyed by a negative type id in the collector map.
 */
package app.collection;

import android.os.Build;

import com.google.inject.multibindings.MapBinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_MX321,
        DeviceModel2.ZEBRA_EMDK
})
@VersionRange(min = Build.VERSION_CODES.KITKAT)
@ModuleId("data-collection")
public class ZebraDataCollectionModule extends ExtendedDataCollectionModule {

    @Override
    protected MapBinder<Integer, CollectorBase> bindCollectors() {
        // Calling super keeps the base collectors and returns the same binder, which these entries
        // then extend.
        MapBinder<Integer, CollectorBase> mapBinder = super.bindCollectors();

        mapBinder.addBinding(BatteryCycleCountCollector.TYPE_ID).to(BatteryCycleCountCollector.class);
        mapBinder.addBinding(BatteryHealthCollector.TYPE_ID).to(BatteryHealthCollector.class);
        // Literal keys are used for collectors without a TYPE_ID constant. Guice's MapBinder
        // rejects duplicate keys unless duplicates are permitted, so each id must stay unique.
        mapBinder.addBinding(-1031).to(BatteryTemperatureCollector.class);
        mapBinder.addBinding(-1029).to(BatteryManufactureDateCollector.class);
        mapBinder.addBinding(-1030).to(BatteryPartNumberCollector.class);
        mapBinder.addBinding(-1032).to(BatterySerialNumberCollector.class);

        return mapBinder;
    }
}
