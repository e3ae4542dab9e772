package app.dialog2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.quaritor.mobicontrol.core.R;

/**
 * Base Fragment that is attached to the Activity, executes the executePendingAction method and is then
 * removed from the Activity again.
 */
public abstract class PendingActionFragment extends Fragment implements FragmentLauncher  {

    @Override
    public void activate(FragmentManager fragmentManager, Bundle arguments) {
        // Add, run, remove in that order, so executePendingAction runs only after the fragment has
        // been added and deactivate follows straight after.
        addFragment(fragmentManager, arguments);
        executePendingAction();
        deactivate(fragmentManager);
    }

    @Override
    public Fragment getFragment(Bundle arguments) {
        // Returns this same instance with the arguments set, so addFragment hands over this object
        // rather than a new one.
        setArguments(arguments);
        return this;
    }

    /**
     * Execute pending action while the fragment is attached.
     */
    protected abstract void executePendingAction();

    /**
     * Remove current fragment from Activity
     */
    public void deactivate(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Add current fragment to activity
     *
     */
    protected void addFragment(FragmentManager fragmentManager, Bundle arguments) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_holder, getFragment(arguments));
        fragmentTransaction.commitAllowingStateLoss();
    }

}
