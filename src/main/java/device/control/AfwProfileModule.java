/*
 * Guice module for managed-profile devices in the Google vendor group from API 21. It takes the
 * base device bindings, binds the lock and admin actions, the restrictions writer and the app list
 * source, and adds two account snapshot items to the shared snapshot set.
 */
package device.control;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.exchange.DevicePolicyRestrictionsWriter;
import app.exchange.RestrictionsWriter;
import app.util2.AppListProvider;
import app.util2.LaunchablePackages;

import device.snapshot.AfwGoogleAccountsSnapshotItem;
import device.snapshot.BteAccountUserIdSnapshotItem;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = 21)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device")
public class AfwProfileModule extends BaseDeviceModule {

    /**
     * Protected hook so a subclass can bind a different DeviceActions here; the binding is one
     * shared singleton.
     */
    protected void bindDeviceAdmin() {
        bind(DeviceActions.class).to(DevicePolicyLockCommand.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bindDeviceAdmin();
        bind(RestrictionsWriter.class).to(DevicePolicyRestrictionsWriter.class);
        bind(AppListProvider.class).to(LaunchablePackages.class);
        getSnapshotItemBinder().addBinding().to(AfwGoogleAccountsSnapshotItem.class);
        getSnapshotItemBinder().addBinding().to(BteAccountUserIdSnapshotItem.class);
    }
}
