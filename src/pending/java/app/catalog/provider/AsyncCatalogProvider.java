package app.catalog.provider;

import com.google.inject.Inject;

import app.concurrency.ExecutorQualifier;

import java.util.concurrent.ExecutorService;

import ui.g1_2;
import ui.l0_2;
import ui.t1_2;
import ui.v1_2;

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
    public l0_2 fallbackCatalog() {
        // A null executor skips v1_2.c entirely. A null result from v1_2.c also falls through to
        // the default below.
        final t1_2 catalogResult = executor != null ? v1_2.c(executor) : null;

        // This is the same value the interface default returns, so a missing executor behaves like
        // a plain CatalogSource.
        return catalogResult != null ? catalogResult : g1_2.a();
    }
}
