/*
 * Keeps a panel-collapsing task running through a scheduler while the service is started. start
 * first runs the task once directly; if that throws, it logs the error and schedules nothing.
 * pendingTask records whether a job has been handed to the scheduler, which makes repeated start
 * calls no-ops, and stop clears it so that start can schedule again. Both methods are synchronized
 * on the instance, so start and stop cannot interleave.
 */
package lockdown;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ScheduledTaskHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollapsePanelService {
    private static final Logger log = LoggerFactory.getLogger(CollapsePanelService.class);
    private static final int collapseIntervalMs = 100;

    private final LockdownTask panelController;
    private final ScheduledTaskHelper scheduler;
    private Optional<? extends Runnable> pendingTask;

    @Inject
    public CollapsePanelService(LockdownTask panelController, ScheduledTaskHelper scheduler) {
        this.panelController = panelController;
        this.scheduler = scheduler;

        pendingTask = Optional.absent();
    }

    private boolean tryCollapsePanel() {
        try {
            panelController.run();
            return true;
        } catch (Exception e) {
            log.error("Collapse notification panel service cannot run on this device", e);
            return false;
        }
    }

    public synchronized void start() {

        if (pendingTask.isPresent()) {
            log.debug("Collapse notification panel service already running - leaving");
            return;
        }

        // The trial run doubles as the first collapse. A failure here means the repeating job is
        // never created.
        if (!tryCollapsePanel()) {
            return;
        }

        // This wrapper calls panelController.run without the try/catch used in tryCollapsePanel,
        // so exceptions from scheduled runs are not logged here.
        pendingTask = Optional.of(new Runnable() {
            @Override
            public void run() {
                panelController.run();
            }
        });

        scheduler.scheduleTask(pendingTask.get(), collapseIntervalMs);

        log.debug("Collapse notification panel service started");
    }

    public synchronized void stop() {
        // killTask is called even if start never scheduled anything. Resetting pendingTask
        // afterwards lets a later start schedule again.
        scheduler.killTask();

        pendingTask = Optional.absent();

        log.debug("Collapse notification panel service stopped");
    }
}
