/*
 * Hardware module for the listed Samsung MDM versions: the base bindings plus phone identifiers,
 * with the provider hook replaced so that storage figures come from SamsungStorageInfo.
 */
package app.agent2;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(value = {
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("hardware")
public class SamsungHardwareModule extends BaseHardwareModule {
    @Override
    protected final void configure() {
        super.configure();
        bind(PhoneIdentifiers.class).to(PhoneIdentifierProvider.class).in(Singleton.class);
    }

    @Override
    protected final void bindProviders() {
        bind(InstanceProvider.class).to(SamsungStorageInfo.class);
    }
}
