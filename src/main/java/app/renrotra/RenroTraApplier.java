/*
 * Callback for reacting when an app catalog entry's delegated scopes change.
 */
package app.renrotra;

import app.catalog.AppCatalogEntry;

public interface RenroTraApplier {
    void onScopesChanged(AppCatalogEntry currentEntry, AppCatalogEntry previousEntry);
}
