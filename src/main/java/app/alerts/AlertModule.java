/*
 * Wires the alert feature: AlertManager as a singleton, AlertSnapshotItem as a snapshot
 * contributor and AlertConditionFactoryImpl through the alert event parser binder. It also
 * registers the alert item sources keyed by integer id. bindAlertItems is a separate hook so
 * subclasses can add sources after these.
 */
package app.alerts;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

import device.snapshot.ChargingStatusItem;
import device.snapshot.FailedPasswordAttemptsSnapshotItem;
import device.snapshot.InactivityTimeItem;

import communication.DisconnectionDurationAlertProvider;

/**
 * Guice module for the alerts module.
 */
public class AlertModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(AlertManager.class).in(Singleton.class);

        getSnapshotItemBinder().addBinding().to(AlertSnapshotItem.class).in(Singleton.class);
        bindAlertItems();
        getAlertEventParserBinder().addBinding().to(AlertConditionFactoryImpl.class);
    }

    /**
     * Registers four device sources under ids -29 to -32. Subclasses call this first and then add
     * their own keys.
     */
    protected void bindAlertItems() {

        getAlertItemBinder().addBinding(-29).to(FailedPasswordAttemptsSnapshotItem.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-30).to(ChargingStatusItem.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-32)
                .to(InactivityTimeItem.class).in(Singleton.class);
        getAlertItemBinder().addBinding(-31)
                .to(DisconnectionDurationAlertProvider.class).in(Singleton.class);
    }
}
