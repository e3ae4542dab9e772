package app.util2;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;

/**
 * Runs work on the main (UI) thread: at once when called there, else posted to its looper.
 */
@Singleton
public class UiRunner implements Dispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void dispatch(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
