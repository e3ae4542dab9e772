/*
 * Declares snap status queries and the applying of enabled and disabled catalog app lists, which
 * can fail with WrappedMobiControlException.
 */
package app.snap;

import java.util.List;

import app.catalog.AppCatalogEntry;

import app.exceptions.WrappedMobiControlException;

public interface SnapAppControl {
    boolean isSnapEnabled();

    boolean isSnapInstalled();

    void applyAppPolicies(List<AppCatalogEntry> appList, List<AppCatalogEntry> disabledAppList) throws WrappedMobiControlException;
}
