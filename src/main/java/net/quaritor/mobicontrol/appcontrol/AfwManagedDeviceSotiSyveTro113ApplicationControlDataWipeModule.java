/*
 * Guice module that, for the listed SOTI Android Plus recipe models on Google-detected devices,
 * binds an AppControlClient built from the supplied Android context and binds
 * ApplicationDataWipeManager to SotiSyveTro113ApplicationDataWipeManager as a singleton. The
 * context must be passed in at construction because configure() uses it to build the client
 * eagerly.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.control2.AppControlClient;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

/**
 * Configures data wipe module for afw managed device for SOTI Android Plus 11.3 and later.
 */
@ManagedModes
@ModulePriority(10)
@RecipeGroup({
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_113,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_115,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_116,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_119,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_124,
        DeviceModel2.SOTI_ANDROID_PLUS_MDM_127
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control-wipe-manager")
public class AfwManagedDeviceSotiSyveTro113ApplicationControlDataWipeModule extends AbstractModule {

    private final Context context;

    public AfwManagedDeviceSotiSyveTro113ApplicationControlDataWipeModule(Context context) {
        this.context = context;
    }

    private void bindDataWipeManager() {
        bind(ApplicationDataWipeManager.class).to(SotiSyveTro113ApplicationDataWipeManager.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // The client is created once, when the module is configured, and every injection of
        // AppControlClient receives this same instance.
        bind(AppControlClient.class).toInstance(new AppControlClient(context));
        bindDataWipeManager();
    }
}
