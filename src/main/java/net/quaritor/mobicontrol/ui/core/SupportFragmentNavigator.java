/*
 * Wraps a FragmentManager to replace, find and remove fragments by tag. When no tag is given, the
 * tag is the fragment's fully qualified class name, so class-based lookups find fragments added
 * through the class-based replace. Every transaction is committed immediately with
 * commitNowAllowingStateLoss.
 */
package net.quaritor.mobicontrol.ui.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportFragmentNavigator implements FragmentNavigator {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupportFragmentNavigator.class);

    private final FragmentManager fragmentManager;

    public SupportFragmentNavigator(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Every instance of one fragment class gets the same tag, so lookups by class cannot tell
     * instances apart.
     */
    private static String getTagFromFragment(Fragment fragment) {
        return getTagFromFragmentClass(fragment.getClass());
    }

    private static String getTagFromFragmentClass(Class<? extends Fragment> fragmentClass) {
        return fragmentClass.getName();
    }

    @Override
    public boolean isCurrentFragmentVisible(Fragment fragment) {
        return isCurrentFragmentVisible(fragment.getClass());
    }

    @Override
    public boolean isCurrentFragmentVisible(Class<? extends Fragment> fragmentClass) {
        return isCurrentFragmentVisible(getTagFromFragmentClass(fragmentClass));
    }

    @Override
    public boolean isCurrentFragmentVisible(final String tag) {
        // "Visible" here means only that the manager currently holds a fragment with this tag.
        boolean isFragmentVisible = fragmentManager.findFragmentByTag(tag) != null;

        LOGGER.debug("Check if fragment with tag {} is visible {}", tag, isFragmentVisible);

        return isFragmentVisible;
    }

    @Override
    public void removeFragment(Class<? extends Fragment> fragmentClass) {
        removeFragment(getTagFromFragmentClass(fragmentClass));
    }

    @Override
    public void removeFragment(String tag) {
        final Fragment fragment = fragmentManager.findFragmentByTag(tag);

        // Removing a tag that is not present is a logged no-op.
        if (fragment == null) {
            LOGGER.debug("Can not find fragment to remove");
            return;
        }

        LOGGER.debug("Remove fragment with tag {}", tag);

        // Commits synchronously and does not throw if the activity state was already saved; the
        // change may then be lost when the state is restored.
        fragmentManager.beginTransaction()
                .remove(fragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void replaceFragment(int containerViewId, Fragment fragment) {
        replaceFragment(containerViewId, fragment, getTagFromFragment(fragment));
    }

    @Override
    public void replaceFragment(int containerViewId, Fragment fragment, String tag) {
        // The log includes the fragment's arguments bundle.
        LOGGER.debug("Replace fragment in container {} to fragment {} with arguments {}", containerViewId, tag, fragment.getArguments());

        fragmentManager.beginTransaction()
                .replace(containerViewId, fragment, tag)
                .commitNowAllowingStateLoss();
    }
}
