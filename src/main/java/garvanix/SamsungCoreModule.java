/*
 * Guice module for the listed Samsung MDM recipe groups. It binds the Knox KioskMode and
 * RestrictionPolicy objects taken from the EnterpriseDeviceManager for the given Context. Both are
 * fetched once while the module is configured and bound as fixed instances, so every injection
 * sees the same two objects.
 */
package garvanix;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("splashscreen-samsungcore")
public class SamsungCoreModule extends AbstractModule {
    private final Context context;

    public SamsungCoreModule(Context context) {
        this.context = context;
    }


    public Context getContext() {
        return context;
    }

    @Override
    protected void configure() {
        // getContext is public and not final, so a subclass can supply a different Context to this
        // lookup.
        EnterpriseDeviceManager instance = EnterpriseDeviceManager.getInstance(getContext());
        bind(KioskMode.class).toInstance(instance.getKioskMode());
        bind(RestrictionPolicy.class).toInstance(instance.getRestrictionPolicy());
    }
}
