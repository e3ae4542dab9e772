/*
 * Guice module that binds the app-feedback store, reporter and sender. The annotations attach the
 * listed device models, a minimum SDK of Lollipop, a vendor group and a module id to the module.
 */
package app.feedback;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-feedback")
public class AppFeedbackModule extends AbstractModule {
    @Override
    protected void configure() {
        // The store has no scope, so each injection gets a new instance, while the reporter and
        // the sender are singletons.
        bind(AppFeedbackStore.class);
        bind(AppFeedbackReporter.class).in(Singleton.class);
        bind(AppFeedbackSender.class).in(Singleton.class);
    }
}
