/*
 * Registers the web-clip bindings for API levels up to N_MR1: the settings store and the processor
 * as singletons, and the apply command as a singleton.
 */
package mitano;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import net.quaritor.mobicontrol.mitano.MitaNoProcessor;

@ManagedModes
@VersionRange(max = Build.VERSION_CODES.N_MR1)
@ModuleId("web-clips")
public class LegacyMitaNoModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        bind(MitaNoSettingsStore.class).in(Singleton.class);
        bind(MitaNoProcessor.class).in(Singleton.class);

        // The apply handler is keyed by MitaNoApplyCommand.COMMAND_NAME in the apply-command
        // binder.
        getApplyCommandBinder().addBinding(MitaNoApplyCommand.COMMAND_NAME).to(MitaNoApplyCommand.class).in(Singleton.class);
    }
}
