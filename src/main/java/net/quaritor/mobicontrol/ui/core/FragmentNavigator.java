package net.quaritor.mobicontrol.ui.core;

import androidx.fragment.app.Fragment;

/**
 * Shows, finds and removes a screen's fragments by tag (written from its implementer,
 * {@link SupportFragmentNavigator}, and its callers, the enrolment screens): a fragment's tag is
 * its class name unless one is given.
 */
public interface FragmentNavigator {
    boolean isCurrentFragmentVisible(Fragment fragment);

    boolean isCurrentFragmentVisible(Class<? extends Fragment> fragmentClass);

    boolean isCurrentFragmentVisible(String tag);

    void removeFragment(Class<? extends Fragment> fragmentClass);

    void removeFragment(String tag);

    void replaceFragment(int containerViewId, Fragment fragment);

    void replaceFragment(int containerViewId, Fragment fragment, String tag);
}
