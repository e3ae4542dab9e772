/*
 * Abstract database startup task that runs on every startup. It either reinforces data persistence
 * when the PersistenceFeature reports it is needed, or runs the subclass's own task, and then
 * finishes database startup.
 */
package agent.storage;

import app.database.DatabaseHelper;
import app.database.DatabaseStartupTask;

import app.messagebus.Subscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public abstract class RelocationStartupTask extends DatabaseStartupTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(RelocationStartupTask.class);
    private final DatabaseHelper databaseHelper;
    private final PersistenceFeature persistenceFeature;

    protected RelocationStartupTask(final DatabaseHelper databaseHelper,
                                    final PersistenceFeature persistenceFeature) {
        super(databaseHelper);
        this.databaseHelper = databaseHelper;
        this.persistenceFeature = persistenceFeature;
    }

    @Override
    protected boolean shouldRun() {
        // Returning true unconditionally means the persistence check happens on every startup.
        return true;
    }

    @Override
    protected void execute() {
        LOGGER.debug("Start");
        if (persistenceFeature.needsPersistence()) {
            LOGGER.debug("Relocation Required");
            // runTask is skipped on this branch, so subclass work does not run during a startup
            // that relocates data.
            persistenceFeature.reinforce();
        } else {
            runTask();
        }
        // Runs after either branch, but an exception from reinforce or runTask skips it.
        databaseHelper.finishStartup();
    }

    protected abstract void runTask();
}
