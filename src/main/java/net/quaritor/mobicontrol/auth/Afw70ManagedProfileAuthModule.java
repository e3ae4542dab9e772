/*
 * Managed-profile auth module for API level N and up built on AfwCertifiedBaseAuthModule. It sends
 * device password pending actions and work-profile pending actions to separate fragments. One
 * Afw70PasswordPolicyManager serves both the device and the profile manager interfaces,
 * AfwPasswordPolicyStorage backs both storage interfaces, and __setauth runs
 * Afw70ManagedProfileSetAuthCommand.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.Afw70ManagedProfileSetAuthCommand;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.pending.PendingActionType;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module to auth features for AFW Android 7.0
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw70ManagedProfileAuthModule extends AfwCertifiedBaseAuthModule {
    @Override
    protected void bindPendingActions() {
        // The three PASSWORD_* types go to the parent-password fragment and the three
        // PROFILE_PASSWORD_* types go to the work-profile fragment.
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_POLICY).to(Afw70ManagedProfileParentPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRING).to(Afw70ManagedProfileParentPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRED).to(Afw70ManagedProfileParentPasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PROFILE_PASSWORD_POLICY).to(Afw70ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PROFILE_PASSWORD_EXPIRING).to(Afw70ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PROFILE_PASSWORD_EXPIRED).to(Afw70ManagedProfileWorkProfilePasswordPolicyPendingActionFragment.class);
    }

    @Override
    protected void bindPolicyManager() {
        // The singleton concrete binding is what makes both interface keys resolve to the same
        // manager instance.
        bind(Afw70PasswordPolicyManager.class).in(Singleton.class);
        bind(PasswordPolicyManager.class).to(Afw70PasswordPolicyManager.class).in(Singleton.class);
        bind(ProfilePasswordPolicyManager.class).to(Afw70PasswordPolicyManager.class).in(Singleton.class);
    }

    @Override
    protected void bindSetAuthScriptCommand() {
        // The command is a singleton, so every __setauth invocation reuses one command object.
        getScriptCommandBinder().addBinding("__setauth").to(Afw70ManagedProfileSetAuthCommand.class).in(Singleton.class);
    }

    @Override
    protected void bindStorage() {
        // The storage interfaces are unscoped links to the singleton AfwPasswordPolicyStorage, so
        // device and profile settings go through one object.
        bind(AfwPasswordPolicyStorage.class).in(Singleton.class);
        bind(BasePasswordPolicyStorage.class).to(AfwPasswordPolicyStorage.class);
        bind(ProfilePasswordPolicyStorage.class).to(AfwPasswordPolicyStorage.class);
    }
}
