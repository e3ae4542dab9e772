/*
 * Guice module with id knox-cac, declared for the Samsung vendor and the same ten Knox device
 * models as the CAC email module. It binds the VPN-account and password-policy listeners as
 * singletons, and both of those listeners take no action on their messages.
 */
package net.quaritor.mobicontrol.knox.smartcard;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Samsung Cac tools - device supplier
 */
@RecipeGroup({
        DeviceModel2.SAMSUNG_KNOX1,
        DeviceModel2.SAMSUNG_KNOX2,
        DeviceModel2.SAMSUNG_KNOX22,
        DeviceModel2.SAMSUNG_KNOX23,
        DeviceModel2.SAMSUNG_KNOX24,
        DeviceModel2.SAMSUNG_KNOX30,
        DeviceModel2.SAMSUNG_KNOX32,
        DeviceModel2.SAMSUNG_KNOX321,
        DeviceModel2.SAMSUNG_KNOX33,
        DeviceModel2.SAMSUNG_KNOX34})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("knox-cac")
public class SamsungKnoxCacModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Each bind in singleton scope yields one shared instance per injector.
        bind(KnoxVpnAccountCreationListener.class).in(Singleton.class);
        bind(KnoxPasswordPolicyListener.class).in(Singleton.class);
    }
}
