/*
 * Guice module that binds ContactSharingPolicy to BluetoothContactSharingControl. It is tagged for
 * the AFW_COPE_MANAGED_PROFILE recipe group, API level O and above, and the single listed detector
 * group.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("bluetooth-contact-sharing")
public final class BluetoothContactSharingModule3 extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton scope makes every injection point of ContactSharingPolicy share one instance.
        bind(ContactSharingPolicy.class).to(BluetoothContactSharingControl.class).in(Singleton.class);
    }
}
