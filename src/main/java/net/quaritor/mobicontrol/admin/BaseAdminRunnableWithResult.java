package net.quaritor.mobicontrol.admin;

/**
 * Work that needs the agent's device admin, run through {@link AdminContext#execute}. Without an
 * active admin the work is skipped and the default result stands in for it.
 *
 * @param <T> the result
 * @param <E> what the work may throw
 */
public abstract class BaseAdminRunnableWithResult<T, E extends Throwable> {

    private final T defaultResult;
    private final String name;

    protected BaseAdminRunnableWithResult(final T defaultResult, final String name) {
        this.defaultResult = defaultResult;
        this.name = name;
    }

    public abstract T run() throws E;

    public T getDefaultResult() {
        return defaultResult;
    }

    public String getName() {
        return name;
    }
}
