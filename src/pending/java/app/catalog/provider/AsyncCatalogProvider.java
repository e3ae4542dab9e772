package app.catalog.provider;

import com.google.inject.Inject;

import app.concurrency.ExecutorQualifier;

import java.util.concurrent.ExecutorService;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/**
 * Catalog source that derives its fallback catalog from the injected executor.
 */
public final class AsyncCatalogProvider implements CatalogSource {
    private final ExecutorService executor;

    @Inject
    public AsyncCatalogProvider(@ExecutorQualifier ExecutorService executor) {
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
