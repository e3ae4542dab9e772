package lockdown;

import android.app.Activity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Presenter interface for the lockdown screen shown in front of an activity.
 */
public interface LockdownScreenPresenter {
    /** Show the lockdown screen, runs the given action under the lockdown screen. */
    Object showLockdownScreen(Activity activity, Function0<Unit> action, Continuation<? super Unit> completion);

    /**
     * Counterpart of showLockdownScreen for the same activity.
     */
    void hideLockdownScreen(Activity activity);
}
