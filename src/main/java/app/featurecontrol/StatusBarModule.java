/*
 * Binds ProfileFeature to StatusBarManager2 and makes no other binding. It is tagged with
 * AFW_MANAGED_DEVICE, Vendor2.GOOGLE, a minimum of Build.VERSION_CODES.M and the id
 * disable-status-bar.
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

import devicepolicy2.StatusBarManager2;

/**
 * Guice module that adds the {@link StatusBarManager2} to the binding.
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "disable-status-bar")
public final class StatusBarModule extends AbstractModule{

    @Override
    protected void configure() {
        // The singleton scope is tied to the ProfileFeature key, so every ProfileFeature injection
        // in the injector shares one instance.
        bind(ProfileFeature.class).to(StatusBarManager2.class).in(Singleton.class);
    }


}
