/*
 * Works as the handler for PERMISSION_GRANT pending actions. activate adds this fragment to the
 * fragment_holder container, and once attached it asks the injected request handler for missing
 * permissions. If none are missing, it deletes every pending action of that type. Otherwise it
 * refreshes the handler and starts a request tagged REQUEST_PENDING_ACTION. In either case it then
 * removes itself.
 */
package app.permission;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.core.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dialog2.FragmentLauncher;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

public class PermissionFragment extends Fragment implements FragmentLauncher {
    private static final Logger LOG = LoggerFactory.getLogger(PermissionFragment.class);

    @Inject
    private PermissionRequestHandler permissionRequestHandler;
    @Inject
    private PendingActionManager pendingActionNavigator;
    private FragmentManager fragmentManager;

    @Override
    public void activate(final FragmentManager fragmentManager, final Bundle bundle) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_holder, getFragment(bundle));
        transaction.commitAllowingStateLoss();
        // The manager is stored for onAttach, which needs it to remove this fragment. The commit
        // above runs asynchronously, so the attach happens after this assignment.
        this.fragmentManager = fragmentManager;
    }

    /**
     * Committing with state loss allowed keeps the removal from throwing when the activity has
     * already saved its state.
     */
    public void deactivate(final FragmentManager fragmentManager) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Fragment getFragment(final Bundle bundle) {
        setArguments(bundle);
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LOG.debug("activity attached");

        List<String> pendingPermissions = permissionRequestHandler.getMissingPermissions();

        if (pendingPermissions.isEmpty()) {
            pendingActionNavigator.deletePendingActionsOfType(PendingActionType.PERMISSION_GRANT);
        } else {
            permissionRequestHandler.refresh();
            permissionRequestHandler.requestPermissions(activity, pendingPermissions, PermissionRequestCode.REQUEST_PENDING_ACTION);
        }
        deactivate(fragmentManager);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectorAccess.getInjector().injectMembers(this);
    }
}
