package app.alerts;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

import app.telemetry.BatteryLevelCollector;
import app.telemetry.DeviceIntCollector;
import app.telemetry.DeviceNameCollector;
import app.telemetry.DeviceStringCollector;
import app.telemetry.FirstLongCollector;
import app.telemetry.FourthLongCollector;
import app.telemetry.IntCollector;
import app.telemetry.SecondLongCollector;
import app.telemetry.SettingStringCollector;
import app.telemetry.StringCollector;
import app.telemetry.ThirdLongCollector;

import device.snapshot.ChargingStatusItem;
import device.snapshot.FailedPasswordAttemptsSnapshotItem;
import device.snapshot.InactivityTimeItem;

import communication.DisconnectionDurationAlertProvider;

/**
 * Guice module for the alerts module.
 */
public class AlertModule extends BaseBindingsModule {
    /**
     * AlertManager is a singleton, so the loaded catalog is shared by the scheduler, the snapshot
     * item and event reporting.
     */
    @Override
    protected void configure() {
        bind(AlertManager.class).in(Singleton.class);

        getSnapshotItemBinder().addBinding().to(AlertSnapshotItem.class).in(Singleton.class);
        bindAlertItems();
        // Adds the default condition parser to the set that AlertManager iterates.
        getAlertEventParserBinder().addBinding().to(AlertConditionFactoryImpl.class);
    }

    /**
     * Registers alert sources by negative integer key. Subclasses override this method, call super
     * first, then add their own keys, so a key must not be reused across the hierarchy.
     */
    protected void bindAlertItems() {

        getAlertItemBinder().addBinding(-1).to(BatteryLevelCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-7).to(DeviceNameCollector.class).in(Singleton.class);

        getAlertItemBinder().addBinding(-8).to(DeviceIntCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-10).to(StringCollector.class).in(Singleton.class);

        getAlertItemBinder().addBinding(-11).to(IntCollector.class).in(Singleton.class);

        getAlertItemBinder().addBinding(-3).to(ThirdLongCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-5).to(SecondLongCollector.class).in(Singleton.class);

        getAlertItemBinder().addBinding(-24).to(FourthLongCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-22).to(FirstLongCollector.class).in(Singleton.class);

        getAlertItemBinder().addBinding(-13).to(DeviceStringCollector.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-9).to(SettingStringCollector.class).in(Singleton.class);

        getAlertItemBinder().addBinding(-29).to(FailedPasswordAttemptsSnapshotItem.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-30).to(ChargingStatusItem.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-32)
                .to(InactivityTimeItem.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-31)
                .to(DisconnectionDurationAlertProvider.class).in(Singleton.class);
    }
}
