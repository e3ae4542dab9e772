/*
 * Guice module under the "clear-app-cache" id that binds the cache manager to the implementation
 * that always throws. The binding is unscoped, so each injection gets a new instance.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("clear-app-cache")
public final class NoopClearAppCacheModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        bind(ClearAppCacheManager.class)
                .to(NoopClearAppCacheManager.class);
    }
}
