/*
 * An immutable pair of job and scope timeouts in milliseconds. The constructor is package-private,
 * so TimeoutSettings builds it.
 */
package javascript.engine;

public final class Timeouts {

    private final long  jobTimeout;
    private final long  scopeTimeout;

    Timeouts(final long jobTimeout,
                    final long scopeTimeout) {
        this.jobTimeout = jobTimeout;
        this.scopeTimeout = scopeTimeout;
    }

    public long getJobTimeout() {
        return this.jobTimeout;
    }

    public long getScopeTimeout() {
        return this.scopeTimeout;
    }

}
