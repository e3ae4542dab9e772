package net.quaritor.mobicontrol.ui.appcatalog;

import net.quaritor.mobicontrol.ui.menu.FragmentProvider;

/**
 * The app catalog entry of the main screen's drawer: the app catalog modules bind it to the
 * provider of their catalog screen. Written from its callers (MainActivity maps the entry to it).
 */
public interface AppCatalogFragmentProvider extends FragmentProvider {
}
