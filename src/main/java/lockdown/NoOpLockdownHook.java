package lockdown;

import android.app.Activity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class NoOpLockdownHook implements LockdownScreenPresenter {

    /**
     * Returns Unit.INSTANCE at once. Nothing is shown and onUnlocked is never invoked.
     */
    @Override
    public Object showLockdownScreen(Activity activity, Function0<Unit> onUnlocked, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public void hideLockdownScreen(Activity activity) {
    }

}
