/*
 * Guice module with id knox-cac-email, declared for the Samsung vendor and ten Samsung Knox device
 * models. It binds SmartCardEmailPolicy through EmailCacProvider so
 * KnoxEmailAccountCreationListener can be injected with it, and it keeps that listener as a
 * singleton.
 */
package net.quaritor.mobicontrol.knox.smartcard;

import com.google.inject.Singleton;
import com.sec.enterprise.knox.smartcard.policy.SmartCardEmailPolicy;

import app.modules.BaseBindingsModule;
import app.modules.ContextMarker;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Samsung specific CAC email module.
 */
@ContextMarker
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
@ModuleId("knox-cac-email")
public class SamsungKnoxCacEmailModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(SmartCardEmailPolicy.class).toProvider(EmailCacProvider.class);
        // Singleton scope means every injection of the listener shares one instance.
        bind(KnoxEmailAccountCreationListener.class).in(Singleton.class);
    }
}
