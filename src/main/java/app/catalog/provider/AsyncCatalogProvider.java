package app.catalog.provider;

import com.google.inject.Inject;

import executors.ExecutorQualifier;

import java.util.concurrent.ExecutorService;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Catalog source that derives its fallback catalog from the injected executor.
 */
public final class AsyncCatalogProvider implements CatalogSource {
    private ExecutorService executor;

    /**
     * The executor comes from the modules that bind one (the managed device executors); where none
     * is bound it stays null and the default dispatcher is used.
     */
    @Inject(optional = true)
    public void setExecutor(@ExecutorQualifier ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public CoroutineDispatcher fallbackCatalog() {
        // A null executor skips ExecutorsKt.from entirely. A null result from ExecutorsKt.from also falls through to
        // the default below.
        final ExecutorCoroutineDispatcher catalogResult = executor != null ? ExecutorsKt.from(executor) : null;

        // This is the same value the interface default returns, so a missing executor behaves like
        // a plain CatalogSource.
        return catalogResult != null ? catalogResult : Dispatchers.getDefault();
    }
}
