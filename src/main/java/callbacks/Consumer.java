/*
 * Callback base: accept forwards a value to consume with null options.
 */
package callbacks;

import androidx.core.app.ActivityOptionsCompat;

public abstract class Consumer<I> {
	public void accept(I value) {
		consume(value, null);
	}

	public abstract void consume(I value, ActivityOptionsCompat options);

	public abstract void cancel();
}
