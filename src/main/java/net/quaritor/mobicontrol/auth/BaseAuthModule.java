/*
 * Base Guice module that registers auth bindings into the multibinders that ActionLaunchModule
 * exposes: the "auth" apply handler, the "__setauth" script command, a passcode-compliance
 * snapshot item, and workers for three pending-action types. configure calls the two protected
 * bind hooks, and subclasses can override them.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.DefaultSetAuthCommand;

import app.pending.PendingActionType;

import device.snapshot.PasscodeCompliantSnapshotItem;

import app.modules.ActionLaunchModule;

public abstract class BaseAuthModule extends ActionLaunchModule {
    protected void bindPendingActions() {
        // The policy, expiring and expired pending actions all map to the same fragment class.
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_POLICY).to(PasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRING).to(PasswordPolicyPendingActionFragment.class);
        getPendingActionWorkerBinder().addBinding(PendingActionType.PASSWORD_EXPIRED).to(PasswordPolicyPendingActionFragment.class);
    }

    protected void bindSetAuthScriptCommand() {
        // Bound as a singleton, so every "__setauth" script invocation shares one command
        // instance.
        getScriptCommandBinder().addBinding("__setauth")
                .to(DefaultSetAuthCommand.class)
                .in(Singleton.class);
    }

    @Override
    protected void configure() {
        getApplyCommandBinder().addBinding("auth").to(ApplyAuthSettingsHandler.class).in(Singleton.class);

        //scripting command
        bindSetAuthScriptCommand();
        getSnapshotItemBinder().addBinding().to(PasscodeCompliantSnapshotItem.class).in(Singleton.class);
        bindPendingActions();
    }
}
