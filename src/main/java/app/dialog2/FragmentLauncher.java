package app.dialog2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment that can be activated through a FragmentManager.
 */
public interface FragmentLauncher {

    void activate(FragmentManager fragmentManager, Bundle arguments);

    /**
     * Implementations here set the arguments on the same instance and return it.
     */
    Fragment getFragment(Bundle arguments);
}
