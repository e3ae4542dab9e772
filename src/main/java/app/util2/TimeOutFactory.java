package app.util2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Makes time-outs that run from their creation: a waiter blocks in await until another thread
 * signals, or until the time is up; a poller asks isExpired. Times are in milliseconds of the
 * time source.
 */
public class TimeOutFactory {
    private final TimeSource timeSource;

    @Inject
    public TimeOutFactory(final TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public TimeOut create(final long timeoutMillis) {
        return new TimeOut(timeSource, timeoutMillis);
    }

    public static class TimeOut {
        private final TimeSource timeSource;
        private final long deadline;
        private final CountDownLatch signalled = new CountDownLatch(1);
        private volatile boolean timedOut;

        TimeOut(final TimeSource timeSource, final long timeoutMillis) {
            this.timeSource = timeSource;
            this.deadline = timeSource.getUpperBound() + timeoutMillis;
        }

        /**
         * Returns at the signal, or when the time is up; isTimedOut then says which.
         */
        public void await() throws InterruptedException {
            final long remaining = deadline - timeSource.getUpperBound();
            if (!signalled.await(Math.max(0L, remaining), TimeUnit.MILLISECONDS)) {
                timedOut = true;
            }
        }

        public void signal() {
            signalled.countDown();
        }

        public void complete() {
            signal();
        }

        public boolean isTimedOut() {
            return timedOut;
        }

        public boolean isExpired() {
            return timeSource.getUpperBound() >= deadline;
        }
    }
}
