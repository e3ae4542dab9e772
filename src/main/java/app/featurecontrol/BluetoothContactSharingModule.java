/*
 * Two Guice modules that share the id bluetooth-contact-sharing, each binding ContactSharingPolicy
 * to a singleton BluetoothContactSharingControl. The outer module is annotated for managed
 * profiles. The nested one is annotated for organization-owned managed profiles on Android R and
 * later.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.modules.VersionRange;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("bluetooth-contact-sharing")
public final class BluetoothContactSharingModule extends AbstractModule {

    @Override
    protected void configure() {
        // With singleton scope, every ContactSharingPolicy injection in one injector shares a
        // single control instance.
        bind(ContactSharingPolicy.class)
                .to(BluetoothContactSharingControl.class)
                .in(Singleton.class);
    }

    @RecipeGroup({
            DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
    })
    @VersionRange(min = Build.VERSION_CODES.R)
    @DetectorGroup(Vendor2.GOOGLE)
    @ModuleId("bluetooth-contact-sharing")
    public static final class OrganizationOwnedProfile extends AbstractModule {

        @Override
        protected void configure() {
            bind(ContactSharingPolicy.class).to(BluetoothContactSharingControl.class).in(Singleton.class);
        }
    }
}
