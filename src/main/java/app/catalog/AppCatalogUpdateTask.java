/*
 * Acts as the app catalog's scheduled feature. The base class receives the install storage,
 * schedule storage, admin context and pipeline. When handleSchedule is invoked, it puts a task on
 * the pipeline that downloads the application catalog.
 */
package app.catalog;

import app.feature.ScheduledFeature;
import app.schedule.InstallStorage;
import execution.Pipeline;
import execution.SimpleTask;
import javax.inject.Inject;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogUpdateTask extends ScheduledFeature<AppCatalogScheduleStorage> {
    private static final Logger logger = LoggerFactory.getLogger(AppCatalogUpdateTask.class);

    private final Pipeline taskQueue;
    private final CatalogProcessor catalogProcessor;

    @Inject
    protected AppCatalogUpdateTask(
            final InstallStorage installStorage,
            final AppCatalogScheduleStorage scheduleStorage,
            final AdminContext adminContext,
            final Pipeline taskQueue,
            final CatalogProcessor catalogProcessor) {
        super(installStorage, scheduleStorage, adminContext, taskQueue);
        this.taskQueue = taskQueue;
        this.catalogProcessor = catalogProcessor;
    }

    @Override
    protected void handleSchedule() {
        logger.debug("Update app catalog task queued");
        // The task's Void type means it produces no result, and its failures are typed as
        // MobiControlException. The catalog download happens inside the task, not in
        // handleSchedule itself.
        taskQueue.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                catalogProcessor.downloadApplicationCatalog(null);
            }
        });
    }
}
