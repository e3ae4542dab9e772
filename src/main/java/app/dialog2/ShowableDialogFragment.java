/*
 * Shows this dialog fragment through a fresh transaction, tagged with its class's canonical name.
 * Any fragment already registered under that tag is removed first, so a new show replaces it.
 */
package app.dialog2;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ShowableDialogFragment extends DialogFragment implements FragmentLauncher {

    @Override
    public void activate(FragmentManager fragmentManager, Bundle arguments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previousFragment = fragmentManager.findFragmentByTag(getClass().getCanonicalName());
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }
        // An existing arguments bundle is cleared and refilled in place rather than replaced,
        // because AndroidX rejects setArguments once the fragment's state has been saved.
        Bundle currentArguments = getArguments();
        if (currentArguments == null) {
            setArguments(arguments);
        } else {
            currentArguments.clear();
            currentArguments.putAll(arguments);
        }
        show(transaction, getClass().getCanonicalName());
    }

    @Override
    public Fragment getFragment(Bundle arguments) {
        setArguments(arguments);
        return this;
    }
}
