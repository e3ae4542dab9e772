/*
 * Extends Afw80ManagedDeviceAuthModule for managed devices at API level S and up, overriding three
 * of its binding hooks. The password pending actions, the password policy manager and the password
 * policy storage now resolve to the Afw120 classes, and everything else is inherited unchanged.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.pending.PendingActionType;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.S)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw120ManagedDeviceAuthModule extends Afw80ManagedDeviceAuthModule {

    /**
     * All three password pending-action types map to the same fragment class, so policy, expiring
     * and expired prompts share one worker type.
     */
    @Override
    protected void bindPendingActions() {
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_POLICY)
                .to(Afw120ManagedDevicePasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRING)
                .to(Afw120ManagedDevicePasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRED)
                .to(Afw120ManagedDevicePasswordPolicyPendingActionFragment.class);
    }

    @Override
    protected void bindPolicyManager() {
        // The interface links to the concrete class, and only the concrete class carries the
        // singleton scope, so both keys resolve to one shared manager.
        bind(PasswordPolicyManager.class).to(Afw120PasswordPolicyManager.class);
        bind(Afw120PasswordPolicyManager.class).in(Singleton.class);
    }

    @Override
    protected void bindStorage() {
        bind(Afw120PasswordPolicyStorage.class).in(Singleton.class);
        bind(BasePasswordPolicyStorage.class).to(Afw120PasswordPolicyStorage.class);
    }
}
