package app.splash;

import android.app.Activity;
import android.widget.TextView;

import app.collections.k_2;

import net.quaritor.mobicontrol.core.R;

import qh.e0_2;
import qh.q_2;

import ui.p_2;

import wh.f_2;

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
    public Object awaitCompletion(final f_2<? super e0_2> continuation) {
        // Only the isCancelled state of p_2 gates whether the task starts.
        p_2 cancellable = new p_2<>(xh.b_2.d(continuation), 1);
        cancellable.F();
        if (!cancellable.isCancelled()) {
            // AsyncTask allows a single execute, so a second awaitCompletion on the same instance
            // throws.
            getTask().execute();
            q_2.a_2 companion = q_2.Companion;
            // Resumes immediately with e0_2.a, so the caller does not wait for the animation to
            // finish.
            cancellable.resumeWith(q_2.constructor_impl(e0_2.a));
        }
        Object result2 = cancellable.y();
        if (result2 == xh.b_2.g()) {
            yh.h_2.c(continuation);
        }

        // The marker from xh.b_2.g() is passed through; any other result becomes e0_2.a.
        return result2 == xh.b_2.g() ? result2 : e0_2.a;
    }

    private ProgressDotsTask getTask() {
        return task;
    }

    public static final class ProgressSplashScreenCompanion {
        private ProgressSplashScreenCompanion() {
        }

        public /* synthetic */ ProgressSplashScreenCompanion(k_2 defaultConstructorMarker) {
            this();
        }
    }
}
