/*
 * Animates a three-dot indicator. The background loop publishes a rising counter every
 * intervalMillis, and each UI-thread update shows both views and draws the counter modulo three as
 * dots. The loop stops on AsyncTask cancellation or after complete().
 */
package app.splash;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

class ProgressDotsTask extends AsyncTask<Void, Integer, Void> implements CompletionSignal {
	private static final int DOT_COUNT = 3;

	private final int intervalMillis;
	
	private final AtomicReference<TextView> progressText = new AtomicReference<TextView>();
	private final AtomicReference<TextView> dotsText = new AtomicReference<TextView>();
	
	/**
	 * Volatile because complete() sets it from another thread while the loop reads it.
	 */
	private volatile boolean cancelled;
	
	ProgressDotsTask(final TextView progressTextView, final TextView dotsTextView, final int intervalMillis) {
		progressText.set(progressTextView);
		dotsText.set(dotsTextView);
		this.intervalMillis = intervalMillis;

		this.cancelled = false;	
	}
	
	@Override
	protected Void doInBackground(final Void... params) {
		int idx = 0;
		while (idx < Integer.MAX_VALUE) {
			if (isCancelled()) {
				return null;
			}
			if (cancelled) {
				return null;
			}
			publishProgress(idx);
			
			try {
				Thread.sleep(intervalMillis);
			} catch (final InterruptedException e) { // NOSONAR intentional
				Thread.currentThread().interrupt();
			}
			idx++;
		}
			
		return null;
	}
	
	@Override
	protected void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);	
		
		final StringBuilder sb = new StringBuilder(DOT_COUNT);
		// Example: counter 4 gives 4 % 3 = 1, rendering two dots and a space; counter 2 renders
		// three dots.
		final int lastChar = values[0].intValue() % DOT_COUNT;
		for (int count = 0; count < DOT_COUNT; count++) {
			sb.append((count <= lastChar) ? '.' : ' ');			
		}
		if (!cancelled) {
			progressText.get().setVisibility(View.VISIBLE);
			dotsText.get().setVisibility(View.VISIBLE);
			dotsText.get().setText(sb.toString());
		}
	}
	
	@Override
	public void complete() {
		cancelled = true;
	}
}
