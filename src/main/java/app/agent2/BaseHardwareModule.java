/*
 * Guice module for the base hardware bindings. It calls super.configure() first, then binds
 * InstanceProvider to SdCardStorageInfo without a scope, then binds BatteryInfo and
 * SimSlotSubscriptionProvider as singletons. Subclasses can override the first two steps but not
 * the private device ID step.
 */
package app.agent2;

import com.google.inject.Singleton;

public class BaseHardwareModule extends ServiceBindingModule {

    private void bindDeviceIdProvider() {
        bind(SimSlotSubscriptionProvider.class).to(DeviceIdPriorityProvider.class).in(Singleton.class);
    }

    protected void bindBatteryInfo(){
        bind(BatteryInfo.class).to(BatteryInfoImpl.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bindProviders();
        bindBatteryInfo();
        bindDeviceIdProvider();
    }

    protected void bindProviders() {
        bind(InstanceProvider.class).to(SdCardStorageInfo.class);
    }

}
