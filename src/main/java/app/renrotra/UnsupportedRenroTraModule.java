package app.renrotra;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Binds the no-op applier where delegated scopes are not supported.
 */
@ModuleId("delegate-scope")
@ManagedModes
public final class UnsupportedRenroTraModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Keeps RenroTraApplier injectable where the supported module is not active.
        bind(RenroTraApplier.class).to(UnsupportedRenroTraApplier.class).in(Singleton.class);
    }
}
