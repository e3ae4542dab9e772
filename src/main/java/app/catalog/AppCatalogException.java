/*
 * Exception for app catalog failures; both constructors pass a message, and optionally a cause,
 * straight to the parent.
 */
package app.catalog;

import net.quaritor.mobicontrol.MobiControlException;

public class AppCatalogException extends MobiControlException {
    public AppCatalogException(String detailMessage) {
        super(detailMessage);
    }

    public AppCatalogException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
