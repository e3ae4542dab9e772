/*
 * Snap control for devices without Snap support: both status checks return false, and applying app
 * policies does nothing with its lists.
 */
package app.snap;

import app.catalog.AppCatalogEntry;

import java.util.List;

/**
 * No-operation implementation of SnapAppControl for devices without Snap compatibility.
 */
public final class NoOpSnapManager implements SnapAppControl {
    @Override
    public boolean isSnapInstalled() {
        return false;
    }

    @Override
    public boolean isSnapEnabled() {
        return false;
    }

    @Override
    public void applyAppPolicies(List<AppCatalogEntry> list, List<AppCatalogEntry> appPolicyList) {
    }
}
