/*
 * Shows the list of pending actions and stays open only while there are some: creation and every
 * resume finish it when the list is empty. It hosts one PendingActionListFragment and asks it to
 * refresh on back-stack changes, on resume and on a refresh message from the bus; a wipe message
 * finishes it. It also handles runtime permission results, clearing PERMISSION_GRANT actions once
 * nothing required is missing. Back presses are dropped while restrictive actions exist.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import lockdown.KioskActivityLauncher;
import lockdown.LockdownController3;

import java.util.List;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.BaseFragmentActivity;
import net.quaritor.ssl.AndroidTrustDialogManager;

import app.pending.PendingActionType;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;

import app.permission.PermissionRequestHandler;
import app.permission.PermissionResultListener;
import app.permission.PermissionResultHelper;
import permission.PermissionDialogHelper;

public class PendingActionActivity extends BaseFragmentActivity implements MessageReceiver,
        FragmentManager.OnBackStackChangedListener {
    /**
     * Tag under which the list fragment is added and later looked up for refreshing.
     */
    private static final String LIST_FRAGMENT = "pa_list";
    private static final Logger LOGGER = LoggerFactory.getLogger(PendingActionActivity.class);

    @Inject
    private MessageBus messageBus;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private LockdownController3 lockdownProcessor;

    @Inject
    private AdminModeManager adminModeManager;

    @Inject
    private KioskActivityLauncher kioskUiHelper;

    @Inject
    private AndroidTrustDialogManager userTrustManager;

    @Inject
    private PermissionRequestHandler permissionGrantManager;

    @Inject
    private PermissionResultHelper permissionResultHelper;

    @Inject
    private PermissionResultListener permissionReporter;

    private static Fragment createListFragment() {
        return new PendingActionListFragment();
    }

    /**
     * Runs on every resume, so permissions granted since the last check, even outside a request
     * made from this screen, still clear the permission actions.
     */
    private void checkAndCleanUpPermissionPendingAction() {
        final List<String> missingRequiredPermissions = permissionGrantManager.getMissingPermissions();
        if (missingRequiredPermissions.isEmpty()) {
            onPermissionAccepted();
        }
    }

    /**
     * Reports the grant, removes every PERMISSION_GRANT action if any exist, and then refreshes
     * the permission handler's state.
     */
    private void onPermissionAccepted() {
        permissionReporter.onGranted();
        if (pendingActionManager.hasActionsOfType(PendingActionType.PERMISSION_GRANT)) {
            pendingActionManager.deletePendingActionsOfType(PendingActionType.PERMISSION_GRANT);
        }
        permissionGrantManager.refresh();
    }

    /**
     * When shouldShowRationale returns true, the never-ask-again dialog with its fixed message is
     * shown. Otherwise the rationale dialog gets the denied permissions and the original request
     * code.
     */
    private void onPermissionRejected(final int requestCode, final List<String> deniedPermissions) {
        final PermissionDialogHelper enterpriseAccountResetService = new PermissionDialogHelper(permissionGrantManager);
        if (permissionGrantManager.shouldShowRationale(this, deniedPermissions)) {
            LOGGER.debug("User checked \"Never ask again\"");
            enterpriseAccountResetService.showNeverAskAgainDialog(this, getText(R.string.str_perm_rational_never_ask_dialog_msg));
        } else {
            LOGGER.debug("User didn't check \"Never ask again\"");
            enterpriseAccountResetService.showRationaleDialog(this, deniedPermissions, requestCode);
        }
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it there
     * otherwise, so message-bus callbacks can call this. Nothing happens when no fragment with the
     * list tag is found.
     */
    private void refreshActivity() {
        runOnUiThread(() -> {
            PendingActionListFragment listFragment = (PendingActionListFragment) getSupportFragmentManager().findFragmentByTag(LIST_FRAGMENT);
            if (listFragment != null) {
                listFragment.refreshList();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While restrictive actions exist, the press is dropped, keeping the user on this screen.
        // Otherwise, outside admin mode and in single-app lockdown, the kiosk activity is started
        // instead of the normal back navigation.
        if (!pendingActionManager.hasRestrictiveActions()) {
            LOGGER.debug("No restrictive pending action. proceed with back press");
            if (!adminModeManager.isAdminMode() && lockdownProcessor.isSingleAppMode()) {
                LOGGER.debug("Lockdown is active. Go to kiosk activity.");
                kioskUiHelper.startKioskActivity(getApplicationContext());
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        refreshActivity();
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.pending_actions);
        LOGGER.debug("Creation started: {}", this);

        // With nothing to show, the activity finishes at once and skips the fragment and listener
        // setup.
        if (pendingActionManager.getAllActions2().isEmpty()) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager restores the fragment under its tag, so a new
            // one is added only when none is found, which avoids two stacked lists.
            if (!Optional.fromNullable(
                    fm.findFragmentByTag(LIST_FRAGMENT)
            ).isPresent()) {
                FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();
                ftr.add(R.id.fragment_holder, createListFragment(), LIST_FRAGMENT);
                ftr.commit();
            }
            getSupportFragmentManager().addOnBackStackChangedListener(this);
            // Listeners are registered only on this branch, but onDestroyInternal unregisters both
            // channels whichever branch ran.
            messageBus.registerListener("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
            messageBus.registerListener("net.quaritor.mobicontrol.agentWipe", this);
        }
    }

    @Override
    public void onDestroyInternal() {
        LOGGER.warn("Destroying {}", this);
        messageBus.unregisterListener("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list", this);
        messageBus.unregisterListener("net.quaritor.mobicontrol.agentWipe", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The trust dialog manager is released while the activity is paused, and onResume gives it
        // this activity back as owner.
        userTrustManager.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when the request is interrupted, only
        // refreshes the permission state and counts as neither a grant nor a denial.
        if (grantResults.length > 0) {
            final List<String> deniedPermissions = permissionResultHelper.getDeniedPermissions(permissions, grantResults);
            if (deniedPermissions.isEmpty()) {
                onPermissionAccepted();
            } else {
                onPermissionRejected(requestCode, deniedPermissions);
            }
        } else {
            permissionGrantManager.refresh();
        }
    }

    @Override
    protected void onResume() {
        LOGGER.warn("Resuming {}", this);
        super.onResume();
        userTrustManager.setOwnerActivity(this);
        // The permission check runs before the emptiness test because clearing PERMISSION_GRANT
        // actions can leave the list empty and finish the activity.
        checkAndCleanUpPermissionPendingAction();
        if (pendingActionManager.getAllActions2().isEmpty()) {
            finish();
        } else {
            refreshActivity();
        }
    }

    @Override
    public void receive(Message2 msg) throws MessageDeliveryException {
        LOGGER.debug("Received {}", msg);
        // A wipe finishes the activity and a refresh message reloads the list; both go through the
        // UI thread.
        if (msg.hasDestination("net.quaritor.mobicontrol.agentWipe")) {
            safeFinishActivity();
        } else if (msg.hasDestination("net.quaritor.mobicontrol.policy.messagebus.refresh.pending.list")) {
            refreshActivity();
        }
    }

    public void safeFinishActivity() {
        // Finishing is posted to the UI thread so that callers on other threads can use this
        // method.
        runOnUiThread(this::finish);
    }
}
