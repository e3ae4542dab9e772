package app.collection;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.BaseBindingsModule;

import telemetry.BatteryChargingStatusCollector;
import telemetry.BatteryConnectionStateCollector;
import app.telemetry.BatteryLevelCollector;
import app.telemetry.CellularTrafficCollector;
import telemetry.ChargingRateCollector;
import app.telemetry.CollectorDispatcher;
import app.telemetry.DataCollectionStringCollector;
import app.telemetry.DeviceIntCollector;
import app.telemetry.DeviceNameCollector;
import app.telemetry.DeviceStringCollector;
import app.telemetry.IntCollector;
import app.telemetry.IntCounterCollector;
import app.telemetry.LocationCollector;
import telemetry.MemoryInfoCollector;
import app.telemetry.SettingIntCollector;
import app.telemetry.StringCollector;
import app.telemetry.WifiTrafficCollector;

/**
 * Base module binding the data collection components and collectors.
 */
public abstract class DataCollectionBaseModule extends BaseBindingsModule {

    /**
     * Keys are collector type ids. Each id may be bound only once, because MapBinder rejects
     * duplicate keys by default. Subclasses call super and then add ids: -9, -19, -20 and -28 in
     * ExtendedDataCollectionModule, and -1027 to -1032 in ZebraDataCollectionModule.
     */
    protected MapBinder<Integer, CollectorBase> bindCollectors() {
        // Bound on its own without a map id, so no type id selects it.
        bind(DataCollectionStringCollector.class);

        MapBinder<Integer, CollectorBase> mapBinder = MapBinder.newMapBinder(binder(),
                Integer.class, CollectorBase.class);

        mapBinder.addBinding(-1).to(BatteryLevelCollector.class);
        mapBinder.addBinding(-3).to(BatteryChargingStatusCollector.class);
        mapBinder.addBinding(-5).to(BatteryConnectionStateCollector.class);
        mapBinder.addBinding(-22).to(ChargingRateCollector.class);

        mapBinder.addBinding(-24).to(MemoryInfoCollector.class);

        mapBinder.addBinding(-10).to(StringCollector.class);
        mapBinder.addBinding(-11).to(IntCollector.class);
        mapBinder.addBinding(-14).to(SettingIntCollector.class);

        mapBinder.addBinding(-6).to(LocationCollector.class);

        mapBinder.addBinding(-7).to(DeviceNameCollector.class);
        mapBinder.addBinding(-8).to(DeviceIntCollector.class);
        mapBinder.addBinding(-13).to(DeviceStringCollector.class);

        mapBinder.addBinding(-16).to(CellularTrafficCollector.class);
        mapBinder.addBinding(-15).to(WifiTrafficCollector.class);

        mapBinder.addBinding(-29).to(IntCounterCollector.class);

        return mapBinder;
    }

    @Override
    protected void configure() {
        bind(CollectionRepository.class).in(Singleton.class);

        bind(ScheduleSettingsStore.class).in(Singleton.class);

        bind(ContentProviderCollectorStore.class).in(Singleton.class);

        bind(ScheduleParser.class).in(Singleton.class);

        bind(LocateSettings.class).in(Singleton.class);
        bind(LocateSettingsReceiver.class).in(Singleton.class);

        bind(CollectorDispatcher.class).in(Singleton.class);
        // The interface maps to the implementation class, which is singleton-scoped on its own
        // binding. Every CollectionTaskFactory injection therefore gets the same instance.
        bind(CollectionTaskFactory.class).to(CollectorFactoryImpl.class);
        bind(CollectorFactoryImpl.class).in(Singleton.class);

        getScriptCommandBinder().addBinding(ReloadSchedulesCommand.RELOAD_COMMAND)
                .to(ReloadSchedulesCommand.class).in(Singleton.class);
        // Called through the overridable method, so subclass ids go into this same MapBinder.
        bindCollectors();
    }
}
