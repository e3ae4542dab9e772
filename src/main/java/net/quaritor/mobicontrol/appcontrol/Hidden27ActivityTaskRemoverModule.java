/*
 * Selects Hidden27ActivityTaskRemover for activity-task-remover on API levels 22 to 27;
 * HiddenActivityTaskRemoverModule covers the same id from API 28, so the two ranges do not
 * overlap.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.AbstractModule;

import app.modules.ModuleMarker;
import app.modules.VersionRange;
import app.modules.ModuleId;

@ModuleMarker
@VersionRange(
        max = 27,
        min = 22
)
@ModuleId("activity-task-remover")
public class Hidden27ActivityTaskRemoverModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ActivityTaskRemover.class).to(Hidden27ActivityTaskRemover.class);
    }
}
