package net.quaritor.mobicontrol.ui.menu;

import androidx.fragment.app.Fragment;

/**
 * Creates the fragment that a navigation drawer entry of the main screen shows. Written from its
 * callers: MainActivity maps each entry to one and calls createFragment when the entry is picked.
 */
public interface FragmentProvider {

    Fragment createFragment();
}
