package mitano;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.ActionLaunchModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.VersionRange;

import app.pending.PendingActionType;

import net.quaritor.mobicontrol.mitano.Generic80MitaNoProcessor;
import net.quaritor.mobicontrol.mitano.MitaNoActivity;
import net.quaritor.mobicontrol.mitano.MitaNoProcessor;

/**
 * Applies from API 26 up; LegacyMitaNoModule covers API 25 and below under the same module id.
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("web-clips")
public class MitaNoModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        bind(MitaNoSettingsStore.class).in(Singleton.class);
        // Here Generic80MitaNoProcessor serves MitaNoProcessor, whereas the legacy module binds
        // the processor class itself.
        bind(MitaNoProcessor.class).to(Generic80MitaNoProcessor.class).in(Singleton.class);
        bind(MitaNoActionHandler.class).in(Singleton.class);
        bind(MitaNoShortcutManager.class).in(Singleton.class);

        getApplyCommandBinder().addBinding(MitaNoApplyCommand.COMMAND_NAME).to(MitaNoApplyCommand.class).in(Singleton.class);
        // Pending WEB_CLIP_CREATE actions are carried out by MitaNoActivity.
        getPendingActionWorkerBinder().addBinding(PendingActionType.WEB_CLIP_CREATE).to(MitaNoActivity.class);
    }
}
