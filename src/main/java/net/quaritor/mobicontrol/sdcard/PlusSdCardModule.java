/*
 * Sd-card module with no version range: it binds SdCardManager to a singleton PlusSdCardManager
 * and StorageMountManager to an unscoped Hidden25StorageMountManager, under the same module id as
 * the versioned variants.
 */
package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * Guice module for SDCard components.
 */
@ModuleMarker
@ModuleId("sd-card")
public class PlusSdCardModule extends BaseBindingsModule {

    @Override
    public void configure() {
        bind(SdCardManager.class).to(PlusSdCardManager.class).in(Singleton.class);
        bind(StorageMountManager.class).to(Hidden25StorageMountManager.class);
    }
}
