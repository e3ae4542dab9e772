/*
 * Guice module for managed modes that binds the root detector interface to
 * RootBeerDeviceRootDetector as one shared singleton.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("root-detector")
public class GenericDeviceRootDetectorModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceRootDetector.class).to(RootBeerDeviceRootDetector.class).in(Singleton.class);
    }
}
