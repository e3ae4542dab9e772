package scanner;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Debounces edits. Each non-empty change restarts a 500 ms timer, and only the text present when
 * the timer fires reaches the listener. The single-thread scheduler means deliveries never
 * overlap.
 */
public class ScannerInputWatcher implements TextWatcher, Callable {
    public final static int DELAY_MS = 500;
    private final ScannerListener listener;
    private final ScheduledExecutorService executor;
    private ScheduledFuture pendingTask;

    private CharSequence pendingInput;

    public ScannerInputWatcher(ScannerListener listener) {
        this.listener = listener;
        this.executor = Executors.newScheduledThreadPool(1);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        if (s.length() > 0) {
            listener.onScanningStarted();
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Every change is copied, so a field emptied before the timer fires delivers empty text.
        synchronized (ScannerInputWatcher.this) {
            pendingInput = s.toString();
        }

        if (s.length() > 0) {
            if (pendingTask != null) {
                // Cancelling drops the earlier delivery. For example, edits at 0, 200 and 400 ms
                // lead to one delivery at about 900 ms.
                pendingTask.cancel(true);
            }

            pendingTask = executor.schedule(ScannerInputWatcher.this, DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public Object call() throws Exception {
        synchronized (ScannerInputWatcher.this) {
            // Delivery and reset happen under the same lock onTextChanged uses to set
            // pendingInput. The text is copied on the UI thread when it is stored.
            listener.processScannerInput(pendingInput.toString());
            pendingInput = "";
        }
        return null;
    }
}
