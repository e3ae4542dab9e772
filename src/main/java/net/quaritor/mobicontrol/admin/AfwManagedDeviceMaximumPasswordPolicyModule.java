/*
 * Makes AfwManagedDeviceMaximumPasswordPolicyProcessor the single shared
 * MaximumPasswordPolicyProcessor for the Google managed-device recipe. This module sets no version
 * range.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.ModuleId;

@RecipeGroup(value = DeviceModel2.AFW_MANAGED_DEVICE)
@ModuleId("device-maximum-passwords")
public class AfwManagedDeviceMaximumPasswordPolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MaximumPasswordPolicyProcessor.class).to(AfwManagedDeviceMaximumPasswordPolicyProcessor.class).in(Singleton.class);
    }
}
