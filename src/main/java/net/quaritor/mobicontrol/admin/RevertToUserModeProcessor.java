/*
 * Keeps at most one pending revert job in step with the agent mode. Every mode switch cancels the
 * queued revert work. If the agent is now in admin mode and the password policy storage holds a
 * revert timeout, it then enqueues a fresh delayed job under the same unique name. Switching out
 * of admin mode leaves no job, and each switch into it restarts the countdown.
 */
package net.quaritor.mobicontrol.admin;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.auth.BasePasswordPolicyStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Priority;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Schedules a worker that reverts agentMode from AdminMode to UserMode.
 */
@Subscriber
public final class RevertToUserModeProcessor {

    /**
     * Holds no members, and its private constructor allows only this one instance.
     */
    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(RevertToUserModeProcessor.class);

    private final AdminModeManager adminModeManager;
    private final BasePasswordPolicyStorage passwordPolicyStorage;
    private final Context context;

    /**
     * Instantiate the processor class.
     *
     * @param adminModeManager       the AdminMode Manager to be injected.
     * @param passwordPolicyStorage  the policy storage that contains revert timeout.
     * @param context                the context instance that needed to create a work manager instance.
     */
    @Inject
    public RevertToUserModeProcessor(
            AdminModeManager adminModeManager,
            BasePasswordPolicyStorage passwordPolicyStorage,
            Context context
    ) {
        this.adminModeManager = adminModeManager;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.context = context;
    }

    @Subscriptions({
            @Subscription(
                    value = "net.quaritor.mobicontrol.admin.progress.MODE_SWITCH",
                    withPriority = Priority.LOW
            )
    })
    public final void onAdminModeSwitch() {
        LOGGER.debug("Cancel the AdminMode revert to UserMode job.");

        // Cancelling first removes a pending revert when the switch was to user mode, because that
        // path enqueues nothing.
        WorkManager.Companion.getInstance(context).cancelUniqueWork(RevertToUserModeWorker.Companion.getJOB_NAME$core_release());

        Optional<Integer> revertTimeOut = passwordPolicyStorage.getRevertTimeOut();
        // The timeout is in minutes, so a value of 15 runs the worker about 15 minutes after this
        // switch. An absent value schedules nothing, even in admin mode.
        if (adminModeManager.isAdminMode() && revertTimeOut.isPresent()) {
            OneTimeWorkRequest jobRequest = new OneTimeWorkRequest
                    .Builder(RevertToUserModeWorker.class)
                    .setInitialDelay(revertTimeOut.get(), TimeUnit.MINUTES)
                    .addTag(RevertToUserModeWorker.Companion.getJOB_NAME$core_release())
                    .build();

            // REPLACE under the shared unique name keeps only one revert job queued, even when
            // switches arrive close together.
            WorkManager
                    .Companion
                    .getInstance(context)
                    .enqueueUniqueWork(
                            RevertToUserModeWorker.Companion.getJOB_NAME$core_release(),
                            ExistingWorkPolicy.REPLACE,
                            jobRequest
                    );

            LOGGER.debug("Schedule the AdminMode revert to UserMode job.");
        }
    }

    public static final class Companion {

        private Companion() {
        }

    }
}
