/*
 * Guice module binding SystemUpdateManager to NoopSystemUpdateManager, with no scope given in this
 * binding.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("system-update")
public class DefaultSystemUpdateModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SystemUpdateManager.class).to(NoopSystemUpdateManager.class);
    }
}
