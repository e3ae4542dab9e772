/*
 * Binds SdCardManager to a single EnterpriseSdCardManager under the "sd-card" module id, with no
 * version range set.
 */
package net.quaritor.mobicontrol.sdcard;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;

@ModuleMarker
@ModuleId("sd-card")
public class EnterpriseSdCardModule extends BaseBindingsModule {

    @Override
    public void configure() {
        bind(SdCardManager.class).to(EnterpriseSdCardManager.class).in(Singleton.class);
    }
}
