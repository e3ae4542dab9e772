/*
 * Maps lockdown lifecycle requests onto LockdownControl. Start calls reset and restart calls stop.
 * Stop runs refresh on the calling thread and then hands release to the pipeline.
 */
package lockdown;

import com.google.inject.Inject;

import execution.DefaultsMarker;
import execution.Pipeline;
import execution.SimpleTask;

import app.lockdown.ProfileSwitchException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockdownController {
    private static final Logger log = LoggerFactory.getLogger(LockdownController.class);

    private final LockdownControl lockdownService;
    private final Pipeline taskExecutor;

    @Inject
    public LockdownController(LockdownControl lockdownService,
                              Pipeline taskExecutor) {
        this.lockdownService = lockdownService;
        this.taskExecutor = taskExecutor;
    }

    /**
     * Invoked only from the pipeline task built in stopLockdown.
     */
    private void stopInternal() throws ProfileSwitchException {
        log.debug("begin");
        lockdownService.release();
        log.debug("finished");
    }

    public void startLockdown() throws ProfileSwitchException {
        lockdownService.reset();
    }

    public void restartLockdown() throws ProfileSwitchException {
        log.debug("Begin");
        lockdownService.stop();
        log.debug("Finished");
    }

    @DefaultsMarker
    public void stopLockdown() {
        log.debug("Stopping Lockdown");
        lockdownService.refresh();
        // Release is wrapped in a SimpleTask that declares ProfileSwitchException, so stopLockdown
        // itself needs no throws clause. Refresh has already run before the task is handed over.
        taskExecutor.execute(new SimpleTask<Void, ProfileSwitchException>() {

            @Override
            protected void executeInternal() throws ProfileSwitchException {
                stopInternal();
            }
        });
    }
}
