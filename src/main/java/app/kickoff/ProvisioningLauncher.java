/*
 * Runs the provisioning startup step from a launching activity: startSuspending shows a splash
 * screen and suspends until it completes, and onInjectorReady replaces the launching activity with
 * ProvisioningActivity, carrying over the original intent's extras. Both methods override hooks of
 * BaseStartupController, which the constructors hand the scheduler and an IO dispatcher
 * (Dispatchers.getIO() by default).
 */
package app.kickoff;

import android.app.Activity;
import android.content.Intent;

import app.logging.ProvisioningLogMarker;
import app.splash.BaseStartupController;
import app.splash.SplashScreen;
import app.splash.SplashScreenFactory;
import app.uri.Scheduler;

import net.quaritor.mobicontrol.common.kickoff.services.ProvisioningActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Starts provisioning.
 */
public final class ProvisioningLauncher extends BaseStartupController {

    private final Activity activity;

    @Override
    protected Object startSuspending(Continuation<? super Unit> continuation) {
        LOG.debug(ProvisioningLogMarker.MARKER, "Displaying the loading screen");
        // The created splash screen is stored through setCancellable and read back through
        // getCancellable, so the await below works on whatever the controller holds.
        setCancellable(SplashScreenFactory.create(activity));

        final SplashScreen splashScreen = getCancellable();
        if (splashScreen != null) {
            // Follows the coroutine calling convention: if awaiting suspends, the suspension
            // marker is passed up unchanged; an immediate result is dropped and Unit returned
            // instead.
            final Object result = splashScreen.awaitCompletion(continuation);
            // The splash screen suspended; hand the suspension marker back to the caller
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    @Override
    protected void onInjectorReady() {
        LOG.debug(ProvisioningLogMarker.MARKER, "Starting ProvisioningActivity");

        Intent activityIntent = activity.getIntent();
        Intent intent = new Intent(activity, ProvisioningActivity.class);
        // FORWARD_RESULT makes ProvisioningActivity deliver its result to whoever started this
        // activity rather than to this one, which is finished right after the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtras(activityIntent);
        // Restricting the intent to the app's own package keeps it from resolving to another app's
        // component.
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
        activity.finish();
    }

    public ProvisioningLauncher(Activity activity, Scheduler handler, CoroutineDispatcher dispatcherIo) {
        super(handler, dispatcherIo);
        this.activity = activity;
    }

    public ProvisioningLauncher(Activity activity, Scheduler handler) {
        this(activity, handler, Dispatchers.getIO());
    }

    public static final Companion COMPANION = new Companion();
    public static final class Companion {
        private Companion() {}
    }

    private static final Logger LOG = LoggerFactory.getLogger(ProvisioningLauncher.class);
}
