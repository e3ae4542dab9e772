/*
 * Wraps another BaseLogger. emit is handed to the executor, while level, config and restart calls
 * go straight to the delegate on the caller's thread.
 */
package app.logging;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executor;

public class AsyncLogAppender extends BaseLogger {

	private final BaseLogger delegate;
	private final Executor executor;

	public AsyncLogAppender(BaseLogger delegate, Executor executor) {
		// The level given to super is read once at construction. getLevel below always asks the
		// delegate instead.
		super(delegate.getLevel());
		this.delegate = delegate;
		this.executor = executor;
	}

	@Override
	void applyConfig(Map<String, Object> config) {
		delegate.applyConfig(config);
	}

	@Override
	LogLevel getLevel() {
		return delegate.getLevel();
	}

	@Override
	public void emit(LogLevel eventType, final Date time, final String message) {
		// Returns before the delegate writes. The order of writes depends on the executor.
		executor.execute(() -> delegate.emit(eventType, time, message));
	}

	@Override
	public void restart() {
		delegate.restart();
	}

}
