/*
 * Static helpers for screens hosted in MainActivity: one gets the title bar manager from the
 * activity, the other replaces the content fragment, adds the change to the back stack and commits
 * it.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util2.ViewCasts;

public final class UiHelper {

    private UiHelper() {
    }

    public static TitleBarManager getTitleBarManager(Activity activity) {
        MainActivity mainActivity = ViewCasts.castTo(activity, MainActivity.class);
        return mainActivity.getTitleBarManager();
    }

    public static void replaceFragment(FragmentTransaction transaction, Fragment fragment) {
        // The fragment's canonical class name is its tag, so it can later be found by tag using
        // its class.
        transaction.replace(net.quaritor.mobicontrol.core.R.id.contentFragment, fragment, fragment.getClass().getCanonicalName());
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
