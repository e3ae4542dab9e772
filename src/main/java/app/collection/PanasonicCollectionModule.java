/*
 * Guice module for Panasonic devices on Android 5.1 and later that extends the data collection
 * collector map with four battery collectors.
 */
package app.collection;

import android.os.Build;

import com.google.inject.multibindings.MapBinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup(DeviceModel2.PANASONIC_MDM1)
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP_MR1)
@DetectorGroup(Vendor2.PANASONIC)
@ModuleId("data-collection")
public class PanasonicCollectionModule extends DataCollectionModule {

	@Override
	protected MapBinder<Integer, CollectorBase> bindCollectors() {
		// The parent map already holds the battery temperature collector under -1031, and the four
		// keys added here are distinct from it and from each other.
		MapBinder<Integer, CollectorBase> map = super.bindCollectors();

		map.addBinding(-1027).to(BatteryChargeCyclesCollector.class);
		map.addBinding(-1028).to(BatteryHealthCollector2.class);
		map.addBinding(-1032).to(BatterySerialCollector.class);
		map.addBinding(-1029).to(BatteryManufactureDateCollector2.class);

		return map;
	}
}
