/*
 * Guice module for the Lenovo CSDK recipe group. It builds one CSDKManager from the given Context
 * and binds that instance, so every injection of CSDKManager receives the same object.
 */
package garvanix;

import android.app.csdk.CSDKManager;
import android.content.Context;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@RecipeGroup(DeviceModel2.LENOVO_CSDK)
@ManagedModes
@ModuleId("lenovo-csdk-core")
public final class LenovoCsdkModule extends AbstractModule {

    private final Context context;

    public LenovoCsdkModule(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected void configure() {
        // Created while configure runs, so an exception from the constructor stops the injector
        // from being built.
        CSDKManager instance = new CSDKManager(context);
        bind(CSDKManager.class).toInstance(instance);
    }
}
