/*
 * Guice module that, for the AFW_ORGANIZATION_OWNED_MANAGED_PROFILE model group, routes
 * MaximumPasswordPolicyProcessor injections to one shared OompMaximumPasswordPolicyProcessor
 * instance.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;

import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@ModuleId("device-maximum-passwords")
public class OompMaximumPasswordPolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(MaximumPasswordPolicyProcessor.class).to(OompMaximumPasswordPolicyProcessor.class).in(Singleton.class);
    }
}
