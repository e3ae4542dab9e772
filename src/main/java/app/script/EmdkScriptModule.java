/*
 * Adds the "mxconfig" script command and a singleton MxConfigScheduler for the device modes and
 * recipe groups named in its annotations. The Singleton used is the javax.inject one, which Guice
 * honours like its own.
 */
package app.script;

import javax.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.zebra.MxConfigExecutor;
import app.zebra.MxConfigScheduler;

/**
 * Command group for commands using EMDK.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.ZEBRA_EMDK, DeviceModel2.ZEBRA_MX321})
@ModuleId("script-emdk")
public class EmdkScriptModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // No scope, so a new MxConfigExecutor is made each time this entry is provisioned.
        getScriptCommandBinder().addBinding("mxconfig").to(MxConfigExecutor.class);
        bind(MxConfigScheduler.class).in(Singleton.class);
    }
}
