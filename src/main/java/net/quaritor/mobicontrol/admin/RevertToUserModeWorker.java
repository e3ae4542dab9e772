/*
 * WorkManager builds this worker through its two-argument constructor, so the admin mode manager
 * cannot arrive by constructor injection; it is filled in afterwards from the global injector. The
 * Companion exposes the private job name to the processor that schedules and cancels this work.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import app.util2.DateUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.mobicontrol.InjectorAccess;

/**
 * A scheduled Worker to revert agentMode from AdminMode to UserMode.
 */
public final class RevertToUserModeWorker extends Worker {

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(RevertToUserModeWorker.class);
    /**
     * Resolves to "job_RevertToUserModeWorker", used as both the unique work name and the tag.
     */
    private static final String JOB_NAME = "job_" + RevertToUserModeWorker.class.getSimpleName();

    @Inject
    public AdminModeManager adminModeManager;

    /**
     * Instantiate the worker class.
     *
     * @param context        the local context.
     * @param workerParams   the worker parameters.
     */
    public RevertToUserModeWorker(Context context, WorkerParameters workerParams) {

        super(context, workerParams);

        // Must run in the constructor so the field is set before doWork reads it.
        InjectorAccess.getInjector().injectMembers(this);
    }

    /**
     * Enter UserMode from AdminMode.
     *
     * @return {@link Result#success()} once the task is done.
     */
    @Override
    public Result doWork() {

        // Re-checks the mode at run time, since the agent may have left admin mode after
        // scheduling. Either way the result is success, so WorkManager does not retry.
        if (getAdminModeManager().isAdminMode()) {
            LOGGER.debug("Switching AdminMode to UserMode now");
            getAdminModeManager().enterUserMode();
        }

        LOGGER.debug("Successfully switch AdminMode to UserMode at {}", DateUtils2.getCurrentMillis());

        Result result = Result.success();

        return result;
    }

    public final AdminModeManager getAdminModeManager() {
        return this.adminModeManager;
    }

    public final void setAdminModeManager(AdminModeManager adminModeManager) {
        this.adminModeManager = adminModeManager;
    }

    public static final class Companion {

        private Companion() {
        }

        public final String getJOB_NAME$core_release() {
            return RevertToUserModeWorker.JOB_NAME;
        }

    }
}
