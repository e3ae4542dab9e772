package app.snap;

import java.util.List;

import app.catalog.AppCatalogEntry;

import exceptions.SnapException;

public interface SnapAppControl {
    boolean isSnapEnabled();

    boolean isSnapInstalled();

    /**
     * Takes catalog entries, unlike SnapServiceConnection.applyAppLists, which takes
     * SnapAppDetails.
     */
    void applyAppLists(List<AppCatalogEntry> appList, List<AppCatalogEntry> disabledAppList) throws SnapException;
}
