/*
 * Guice module that takes the collector map from its parent module and adds the battery
 * temperature collector under key -1031.
 */
package app.collection;

import com.google.inject.multibindings.MapBinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Binds the data collection collectors.
 *
 */
@ManagedModes
@ModuleId("data-collection")
public class DataCollectionModule extends ExtendedDataCollectionModule {
	@Override
	protected MapBinder<Integer, CollectorBase> bindCollectors() {
		MapBinder<Integer, CollectorBase> binder = super.bindCollectors();

		binder.addBinding(-1031).to(BatteryTemperatureCollector.class);

		return binder;
	}
}
