package net.quaritor.mobicontrol.appcontrol.application;

/**
 * Waits for the result of an asynchronous install or uninstall that a {@link PackageObserver}
 * receives. The observers notify on their own monitor when the result comes.
 */
public final class PackageObserverUtil {

    private PackageObserverUtil() {
    }

    /**
     * Blocks until the observer has a result or its time-out passes.
     *
     * @return true when the observer reported success; false on failure or time-out
     */
    public static boolean getIsSucceededSynchronously(final PackageObserver observer) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + observer.getTimeoutMillis();
        synchronized (observer) {
            while (!observer.hasResult()) {
                final long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    return false;
                }
                observer.wait(remaining);
            }
            return observer.hasSucceeded();
        }
    }
}
