/*
 * Guice bindings for the sd-card module at API level O and above: SdCardManager goes to a
 * singleton PlusSdCardManager, and StorageMountManager to an unscoped Hidden27StorageMountManager.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

/**
 * Guice module for SDCard components.
 */
@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("sd-card")
public class Plus80SdCardModule extends BaseBindingsModule {

    @Override
    public void configure() {
        bind(SdCardManager.class).to(PlusSdCardManager.class).in(Singleton.class);
        bind(StorageMountManager.class).to(Hidden27StorageMountManager.class);
    }
}
