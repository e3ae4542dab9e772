/*
 * Guice hardware module for the managed device modes and recipe groups listed on the class.
 * configure runs the base module's bindings first, then binds SdCardMountProvider to
 * ExternalSdCardDetector and PhoneIdentifiers to DeviceUuidProvider, each as a singleton. The
 * battery hook is overridden to bind BatteryInfo to BatteryInfo2.
 */
package app.agent2;

import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_MX321, DeviceModel2.ZEBRA_EMDK})
@ModuleId("hardware")
public class HardwareModule extends BaseHardwareModule {

    private void bindDeviceIdentifier() {
        bind(PhoneIdentifiers.class).to(DeviceUuidProvider.class).in(Singleton.class);
    }

    private void bindHardwareDetails() {
        bind(SdCardMountProvider.class).to(ExternalSdCardDetector.class).in(Singleton.class);
    }

    @Override
    protected void bindBatteryInfo() {
        bind(BatteryInfo.class).to(BatteryInfo2.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bindHardwareDetails();
        bindDeviceIdentifier();
    }
}
