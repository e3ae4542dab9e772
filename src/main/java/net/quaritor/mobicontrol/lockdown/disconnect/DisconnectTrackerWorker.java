/*
 * A WorkManager coroutine worker that, when run, posts a lockdown disconnect schedule event on the
 * message bus and reports success, or logs the error and reports failure if sending throws. Its
 * message bus is injected from the global injector in the constructor, so the injector must exist
 * before WorkManager builds the worker.
 */
package net.quaritor.mobicontrol.lockdown.disconnect;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.google.inject.Inject;

import kotlin.coroutines.Continuation;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.quaritor.mobicontrol.InjectorAccess;

/**
 * Disconnected lockdown worker class
 */
public final class DisconnectTrackerWorker extends CoroutineWorker {

    /**
     * Empty holder with a private constructor; it carries no members.
     */
    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(DisconnectTrackerWorker.class);

    @Inject
    private MessageBus messageBus;

    public DisconnectTrackerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        InjectorAccess.getInjector().injectMembers(this);
    }

    @Override
    public Object doWork(Continuation<? super Result> continuation) {
        try {
            LOGGER.debug("Disconnected lockdown worker triggered");
            messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.action.LOCKDOWN_DISCONNECT_SCHEDULE_EVENT_ACTION"));
            return Result.success();
        } catch (Exception ex) {
            LOGGER.error("Disconnected lockdown worker failed", ex);
            // A failure result, unlike retry, means WorkManager does not run this work request
            // again on its own.
            return Result.failure();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
