/*
 * Guice module that makes the Knox custom SystemManager injectable for the listed Samsung device
 * models, so that classes such as the shutdown manager can receive it through their constructors.
 */
package net.quaritor.mobicontrol.knox.custom;

import com.google.inject.AbstractModule;
import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.SystemManager;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57, DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32, DeviceModel2.SAMSUNG_KNOX321, DeviceModel2.SAMSUNG_KNOX33, DeviceModel2.SAMSUNG_KNOX34})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("samsung-knox-custom")
public class SamsungMdm55CustomModule extends AbstractModule {
    @Override
    protected void configure() {
        CustomDeviceManager customDeviceManager = CustomDeviceManager.getInstance();
        // The manager is fetched once, when the module is configured, and bound as an instance, so
        // every injection point shares that one object.
        bind(SystemManager.class).toInstance(customDeviceManager.getSystemManager());
    }
}
