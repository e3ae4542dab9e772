package lockdown;

import android.app.Activity;

import hi.a_2;
import qh.e0_2;
import wh.f_2;

public final class NoOpLockdownHook implements LockdownScreenPresenter {

    /**
     * Returns e0_2.a at once. Nothing is shown and onUnlocked is never invoked.
     */
    @Override
    public Object showLockdownScreen(Activity activity, a_2<e0_2> onUnlocked, f_2<? super e0_2> continuation) {
        return e0_2.a;
    }

    @Override
    public void hideLockdownScreen(Activity activity) {
    }

}
