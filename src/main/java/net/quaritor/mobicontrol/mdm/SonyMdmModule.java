/*
 * Guice module for the listed device models of the vendor group. It binds four vendor enterprise
 * SDK classes, each built from the Context passed to the constructor. Because toInstance is used,
 * every injection receives the same object.
 */
package net.quaritor.mobicontrol.mdm;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.sonymobile.enterprise.Configuration;
import com.sonymobile.enterprise.DevicePolicies;
import com.sonymobile.enterprise.Inventory;
import com.sonymobile.enterprise.SecureStorage;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({
        DeviceModel2.SONY_MDM2,
        DeviceModel2.SONY_MDM3,
        DeviceModel2.SONY_MDM4,
        DeviceModel2.SONY_MDM7,
        DeviceModel2.SONY_MDM71,
        DeviceModel2.SONY_MDM8
})
@DetectorGroup(Vendor2.SONY)
@ModuleId("mdm")
public class SonyMdmModule extends AbstractModule {
    // Held only so configure can build the SDK objects; it must be set before the injector runs
    // configure.
    private final Context context;

    public SonyMdmModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // The constructors run inside configure, so an exception from any of them surfaces while
        // the injector is being built.
        bind(DevicePolicies.class).toInstance(new DevicePolicies(context));
        bind(Configuration.class).toInstance(new Configuration(context));
        bind(Inventory.class).toInstance(new Inventory(context));
        bind(SecureStorage.class).toInstance(new SecureStorage(context));
    }
}
