package app.catalog.provider;

import ui.g1_2;
import ui.l0_2;

/**
 * Every state has a default from g1_2, so implementers override only the states they change.
 */
public interface CatalogSource {
    default l0_2 idleCatalog() {
        return g1_2.c();
    }

    default l0_2 loadingCatalog() {
        return g1_2.d();
    }

    default l0_2 fallbackCatalog() {
        return g1_2.a();
    }

    default l0_2 unavailableCatalog() {
        return g1_2.b();
    }
}
