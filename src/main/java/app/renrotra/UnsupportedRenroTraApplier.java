/*
 * Applier that only logs, so scope change callbacks do nothing where delegated scopes are not
 * supported.
 */
package app.renrotra;

import app.catalog.AppCatalogEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UnsupportedRenroTraApplier implements RenroTraApplier {

    private static final Logger LOG = LoggerFactory.getLogger(UnsupportedRenroTraApplier.class);

    @Override
    public void onScopesChanged(AppCatalogEntry currentEntry, AppCatalogEntry previousEntry) {
        LOG.debug("Feature not supported.");
    }
}
