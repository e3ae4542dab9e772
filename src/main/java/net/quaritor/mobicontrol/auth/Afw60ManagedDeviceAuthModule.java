/*
 * Managed-device auth module for API level M and up built on AfwCertifiedBaseAuthModule. It uses
 * Afw60SetAuthCommand for the __setauth script command and adds the disable-swipe policy bindings
 * after the base configuration has run.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.auth.command.Afw60SetAuthCommand;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

/**
 * Module to auth features for AFW Android 6.0
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("auth")
public class Afw60ManagedDeviceAuthModule extends AfwCertifiedBaseAuthModule {

    /**
     * The processor is a singleton, but the storage binding has no scope, so each injection gets a
     * new DisableSwipePolicyStorage unless that class declares a scope itself.
     */
    private void bindDisableSwipePolicy() {
        bind(AfwDisableSwipePolicyProcessor.class).in(Singleton.class);
        bind(DisableSwipePolicyStorage.class);
    }

    @Override
    protected void bindSetAuthScriptCommand() {
        getScriptCommandBinder().addBinding("__setauth").to(Afw60SetAuthCommand.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        super.configure();
        bindDisableSwipePolicy();
    }
}
