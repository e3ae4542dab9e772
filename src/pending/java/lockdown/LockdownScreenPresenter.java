package lockdown;

import android.app.Activity;

import hi.a_2;
import qh.e0_2;
import wh.f_2;

/**
 * Presenter interface for the lockdown screen shown in front of an activity.
 */
public interface LockdownScreenPresenter {
    /** Show the lockdown screen, runs the given action under the lockdown screen. */
    Object showLockdownScreen(Activity activity, a_2<e0_2> action, f_2<? super e0_2> completion);

    /**
     * Counterpart of showLockdownScreen for the same activity.
     */
    void hideLockdownScreen(Activity activity);
}
