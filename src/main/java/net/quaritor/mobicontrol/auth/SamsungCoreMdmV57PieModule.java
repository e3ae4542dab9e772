/*
 * Guice module for Samsung MDM 5.7 devices on Android P or later that extends the Knox NFC
 * module's bindings. It adds a binding for the Knox container BasePasswordPolicy.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;
import com.samsung.android.knox.container.BasePasswordPolicy;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import garvanix.SamsungKnoxNfcModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@DetectorGroup(Vendor2.SAMSUNG)
@VersionRange(min = Build.VERSION_CODES.P)
@RecipeGroup(DeviceModel2.SAMSUNG_MDM57)
@ModuleId("samsung-core")
public class SamsungCoreMdmV57PieModule extends SamsungKnoxNfcModule {

    public SamsungCoreMdmV57PieModule(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();
        // Created once when the module is configured. The provider returns this same instance for
        // every injection, so all consumers share one policy object.
        final BasePasswordPolicy basePasswordPolicy = new BasePasswordPolicy();
        bind(BasePasswordPolicy.class).toProvider(new Provider<BasePasswordPolicy>() {
            @Override
            public BasePasswordPolicy get() {
                return basePasswordPolicy;
            }
        });
    }
}
