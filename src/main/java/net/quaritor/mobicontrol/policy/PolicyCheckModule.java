package net.quaritor.mobicontrol.policy;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Runs the policy checkers that the modules bind (getPolicyCheckerBinder): the registrar, a
 * singleton built at the start, registers a receiver for each checker's action on post_startup
 * and schedules its first check.
 */
@ManagedModes
@ModuleId("policy-check")
public class PolicyCheckModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PolicyCheckReceiverRegistrar.class).in(Singleton.class);
    }
}
