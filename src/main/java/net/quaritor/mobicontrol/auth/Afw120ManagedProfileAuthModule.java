/*
 * Managed-profile variant for API level S and up that extends Afw80ManagedProfileAuthModule and
 * overrides its pending-action, policy manager, storage and storage-flag hooks. The plain
 * PASSWORD_* pending actions go to one fragment and the PROFILE_PASSWORD_* ones to another. One
 * Afw120PasswordPolicyManager serves both the device and the profile manager interfaces, and one
 * Afw120PasswordPolicyStorage backs both storage interfaces.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import java.util.BitSet;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.pending.PendingActionType;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.S)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw120ManagedProfileAuthModule extends Afw80ManagedProfileAuthModule {

    @Override
    protected void bindPendingActions() {
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_POLICY)
                .to(Afw120ManagedProfileParentPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRING)
                .to(Afw120ManagedProfileParentPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRED)
                .to(Afw120ManagedProfileParentPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PROFILE_PASSWORD_POLICY)
                .to(Afw120ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PROFILE_PASSWORD_EXPIRING)
                .to(Afw120ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PROFILE_PASSWORD_EXPIRED)
                .to(Afw120ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);
    }

    @Override
    protected void bindPolicyManager() {
        // The concrete class is a singleton and both interface keys link to it, so
        // PasswordPolicyManager and ProfilePasswordPolicyManager inject the same object; the scope
        // on each linked key does not create a second instance.
        bind(Afw120PasswordPolicyManager.class).in(Singleton.class);
        bind(PasswordPolicyManager.class).to(Afw120PasswordPolicyManager.class).in(Singleton.class);
        bind(ProfilePasswordPolicyManager.class).to(Afw120PasswordPolicyManager.class).in(Singleton.class);
    }

    @Override
    protected void bindStorage() {
        // The two storage interface keys are unscoped, but they link to the singleton class
        // binding, so device and profile settings share one storage object.
        bind(Afw120PasswordPolicyStorage.class).in(Singleton.class);
        bind(BasePasswordPolicyStorage.class).to(Afw120PasswordPolicyStorage.class);
        bind(ProfilePasswordPolicyStorage.class).to(Afw120PasswordPolicyStorage.class);
    }

    @Override
    protected void bindStorageFlags() {
        BitSet bitSet = new BitSet();
        bitSet.set(1);
        bitSet.set(2);
        bind(BitSet.class).annotatedWith(PasswordPolicyFlags.class).toInstance(bitSet);
    }
}
