/*
 * Guice module with id sd-card that binds SdCardManager to GenericSdCardManager.
 */
package net.quaritor.mobicontrol.sdcard;

import app.modules.ManagedModes;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("sd-card")
public class GenericSdCardModule extends BaseBindingsModule {

    @Override
    public void configure() {
        bind(SdCardManager.class).to(GenericSdCardManager.class);
    }
}
