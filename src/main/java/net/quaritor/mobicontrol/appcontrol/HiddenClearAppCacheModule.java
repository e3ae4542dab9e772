/*
 * Binds the clear-app-cache manager to its hidden-API implementation and registers the
 * clearappcache script command as a singleton. The version range limits the module to platform
 * levels up to N_MR1.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.appcontrol.command.ClearAppCacheCommand;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;

@SuppressWarnings("squid:CallToDeprecatedMethod")
@ModuleMarker
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@ModuleId("clear-app-cache")
public final class HiddenClearAppCacheModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ClearAppCacheManager.class).to(HiddenClearAppCacheManager.class);

        getScriptCommandBinder().addBinding("clearappcache").to(ClearAppCacheCommand.class).in(Singleton.class);
    }
}
