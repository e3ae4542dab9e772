/*
 * Hands the injected app catalog update task to the feature-apply base class and exposes the
 * schedule name as a constant.
 */
package app.catalog;

import commands.FeatureApplyHandler;
import javax.inject.Inject;

public class AppCatalogScheduleLauncher extends FeatureApplyHandler {
    public static final String SCHEDULE_NAME = "AppCatalogSchedule";

    @Inject
    public AppCatalogScheduleLauncher(final AppCatalogUpdateTask updateTask) {
        super(updateTask);
    }
}
