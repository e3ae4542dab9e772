package app.holder;

import ui.Catalog;
import ui.CatalogDefaults;

public final class ViewProviderHolder {

    public static final ViewProviderHolder INSTANCE = new ViewProviderHolder();

    private ViewProviderHolder() {}

    /**
     * Returns the shared default catalog on every call; the holder itself keeps no state.
     */
    public final Catalog getProvider() {
        return CatalogDefaults.getDefault();
    }
}
