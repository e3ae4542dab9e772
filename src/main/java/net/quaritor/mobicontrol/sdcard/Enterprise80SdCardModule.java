/*
 * Binds SdCardManager to a single Enterprise80SdCardManager instance under the "sd-card" module
 * id, limited by VersionRange to Android O and later.
 */
package net.quaritor.mobicontrol.sdcard;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.VersionRange;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("sd-card")
public class Enterprise80SdCardModule extends BaseBindingsModule {

    @Override
    public void configure() {
        bind(SdCardManager.class).to(Enterprise80SdCardManager.class).in(Singleton.class);
    }
}
