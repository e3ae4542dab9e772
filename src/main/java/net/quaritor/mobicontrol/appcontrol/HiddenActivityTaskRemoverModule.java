/*
 * Selects HiddenActivityTaskRemover for activity-task-remover from API 28 (P) upward, following
 * the 22 to 27 range covered by Hidden27ActivityTaskRemoverModule.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@VersionRange(min = Build.VERSION_CODES.P)
@ModuleId("activity-task-remover")
public class HiddenActivityTaskRemoverModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ActivityTaskRemover.class).to(HiddenActivityTaskRemover.class);
    }
}
