package app.splash;

import android.app.Activity;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.quaritor.mobicontrol.core.R;

import kotlin.Unit;
import kotlin.Result;

import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

/**
 * Splash screen that shows progress dots animation.
 */
public final class ProgressSplashScreen implements SplashScreen {
    /**
     * Interval between dot steps passed to ProgressDotsTask.
     */
    private static final int DOT_INTERVAL_MS = 600;

    public static final ProgressSplashScreenCompanion Companion = new ProgressSplashScreenCompanion(null);

    private final ProgressDotsTask task;

    /**
     * @param activity must not be {@code null}
     */
    public ProgressSplashScreen(final Activity activity) {
        // The views must exist in the current content view, so the layout has to be set before
        // construction.
        final TextView progressDotsTextView = activity.findViewById(R.id.progress_dots);
        final TextView progressTextView = activity.findViewById(R.id.splash_progression_text);
        this.task = new ProgressDotsTask(progressTextView, progressDotsTextView, DOT_INTERVAL_MS);
    }

    @Override
    public void dismiss() {
        // complete() runs first so queued progress updates stop touching the views. cancel(true)
        // then interrupts the sleep.
        task.complete();
        task.cancel(true);
    }

    @Override
    public Object awaitCompletion(final Continuation<? super Unit> continuation) {
        // Only the isCancelled state of CancellableContinuationImpl gates whether the task starts.
        CancellableContinuationImpl cancellable = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), 1);
        cancellable.initCancellability();
        if (!cancellable.isCancelled()) {
            // AsyncTask allows a single execute, so a second awaitCompletion on the same instance
            // throws.
            getTask().execute();
            Result.Companion companion = Result.Companion;
            // Resumes immediately with Unit.INSTANCE, so the caller does not wait for the animation to
            // finish.
            cancellable.resumeWith(Unit.INSTANCE);
        }
        Object result2 = cancellable.getResult();
        if (result2 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }

        // The marker from IntrinsicsKt.getCOROUTINE_SUSPENDED() is passed through; any other result becomes Unit.INSTANCE.
        return result2 == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result2 : Unit.INSTANCE;
    }

    private ProgressDotsTask getTask() {
        return task;
    }

    public static final class ProgressSplashScreenCompanion {
        private ProgressSplashScreenCompanion() {
        }

        public /* synthetic */ ProgressSplashScreenCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
