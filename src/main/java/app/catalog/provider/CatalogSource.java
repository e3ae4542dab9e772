/*
 * Interface mapping catalog states to coroutine dispatchers; main, io, background and dispatcher
 * route through the state methods, so overriding a state also changes its alias.
 */
package app.catalog.provider;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Every state has a default from Dispatchers, so implementers override only the states they change.
 */
public interface CatalogSource {
    default CoroutineDispatcher idleCatalog() {
        return Dispatchers.getMain();
    }

    default CoroutineDispatcher loadingCatalog() {
        return Dispatchers.getUnconfined();
    }

    default CoroutineDispatcher fallbackCatalog() {
        return Dispatchers.getDefault();
    }

    default CoroutineDispatcher unavailableCatalog() {
        return Dispatchers.getIO();
    }

    default CoroutineDispatcher main() {
        return idleCatalog();
    }

    /**
     * io and dispatcher both resolve through unavailableCatalog, which is Dispatchers.getIO()
     * unless overridden.
     */
    default CoroutineDispatcher io() {
        return unavailableCatalog();
    }

    default CoroutineDispatcher background() {
        return fallbackCatalog();
    }

    default CoroutineDispatcher dispatcher() {
        return unavailableCatalog();
    }
}
