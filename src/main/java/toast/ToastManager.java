package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import javax.inject.Inject;

/**
 * Shows the agent's toasts, one at a time: a new toast replaces the one showing. Callers may be on
 * any thread; the toast is shown on the main thread.
 * <p>
 * A screen that shows toasts through this manager registers while it lives; when the last one
 * unregisters, the toast still showing is cancelled.
 */
public class ToastManager {
    private static final int LONG_TOAST_MILLIS = 2000;

    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Toast current;
    private int messageId;
    private int registeredScreens;

    @Inject
    public ToastManager(Context context) {
        this.context = context;
    }

    public void showMessage(CharSequence text, int durationMillis) {
        int duration = durationMillis > LONG_TOAST_MILLIS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        mainThread.post(() -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(context, text, duration);
            current.show();
        });
    }

    public void show(CharSequence text) {
        showMessage(text, 0);
    }

    public void show(int resId) {
        show(context.getText(resId));
    }

    public void showToast(CharSequence text) {
        show(text);
    }

    public void showToast(int resId) {
        show(resId);
    }

    public void showTextToast(CharSequence text) {
        show(text);
    }

    public void showErrorToast(int resId) {
        show(resId);
    }

    public void showResourceToast(int resId) {
        show(resId);
    }

    /**
     * @param resId the text that {@link #show()} shows
     */
    public void setMessage(int resId) {
        messageId = resId;
    }

    public void show() {
        show(messageId);
    }

    public void cancel() {
        mainThread.post(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    public synchronized void register() {
        registeredScreens++;
    }

    public synchronized void unregister() {
        if (registeredScreens > 0) {
            registeredScreens--;
        }
        if (registeredScreens == 0) {
            cancel();
        }
    }
}
