package net.quaritor.mobicontrol.ui.appcatalog;

import androidx.fragment.app.Fragment;

/**
 * The main screen's app catalog pane on devices whose app catalog modules bind it (written from
 * its callers, the app catalog modules): a new {@link AppCatalogHostFragment}, the pane with a tab
 * per app source, each time the pane is chosen.
 */
public class GenericAppCatalogFragmentProvider implements AppCatalogFragmentProvider {
    @Override
    public Fragment createFragment() {
        return new AppCatalogHostFragment();
    }
}
