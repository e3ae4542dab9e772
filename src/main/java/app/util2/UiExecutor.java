package app.util2;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Singleton;

import java.util.concurrent.Executor;

/**
 * Runs work on the main (UI) thread: posted to its looper, so that it runs after the caller's
 * current work even when called on the main thread.
 */
@Singleton
public class UiExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
