/*
 * Lists pending actions through a PendingActionAdapter and launches them. Dependencies are
 * injected in onCreateView and the adapter is built in onActivityCreated; on a fresh creation the
 * processor's next action is started automatically. Each action is launched by the
 * FragmentLauncher mapped to its type, with the extra data of the action's message passed as a
 * Bundle. refreshList reloads the adapter and, once no actions remain, announces that on the bus
 * and finishes the host activity.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.BundleSerializer;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import java.util.Map;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.InjectorAccess;

import app.pending.PendingActionType;
import app.pending.PendingAction;
import app.pending.PendingActionAdapter;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import androidx.fragment.app.ListFragment;

import app.dialog2.FragmentLauncher;

public class PendingActionListFragment extends ListFragment {
    private static final Logger LOGGER = LoggerFactory.getLogger(PendingActionListFragment.class);

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private PendingActionProcessor pendingActionProcessor;

    @Inject
    private MessageBus messageBus;

    /**
     * Launchers keyed by action type; starting a type without an entry only logs an error.
     */
    @Inject
    private Map<PendingActionType, FragmentLauncher> actionHandlers;

    private PendingActionAdapter pendingActionsAdapter;

    /**
     * When true, the next automatic start of a DEVICE_ADMIN action is skipped once, and that skip
     * clears the flag. This flag is separate from the processor's own flag.
     */
    private boolean deviceAdminSilent;

    /**
     * The processor may already have passed over a first DEVICE_ADMIN entry because of its own
     * flag. A DEVICE_ADMIN action skipped here clears this fragment's flag, and accessibility
     * permission actions are left for the user to tap. When there is no action, nothing starts and
     * the list stays as shown.
     */
    private void autoStartPendingAction() {
        LOGGER.info("Pending actions to start: {}", pendingActionManager.getAllActions2());
        Optional<PendingAction> firstAction = pendingActionProcessor.getNextAction();
        if (firstAction.isPresent()) {
            PendingAction action = firstAction.get();
            if (shouldSkipDeviceAdmin(action.getType())) {
                setDeviceAdminSilent(false);
            } else if (PendingActionType.ACCESSIBILITY_SERVICE_PERMISSION_GRANT == action.getType()) {
                LOGGER.debug("Skipping auto start for AccessibilityService pending action");
            } else {
                LOGGER.warn("Starting action {}", action);
                startPendingAction(action);
            }
        } else {
            LOGGER.warn("Starting activity");
        }
    }

    private void finishHostActivity() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // finish is posted to the UI thread through the host activity; a detached fragment throws
        // instead.
        activity.runOnUiThread(activity::finish);
    }

    private boolean shouldSkipDeviceAdmin(PendingActionType type) {
        if (type == PendingActionType.DEVICE_ADMIN && deviceAdminSilent) {
            LOGGER.warn("Ignore first device admin popup since scheduled to be done silently");
            return true;
        }
        return false;
    }

    private void startPendingAction(PendingAction action) {
        LOGGER.debug("Starting {}", action);
        if (actionHandlers.containsKey(action.getType())) {
            LOGGER.debug("New PA handling");
            // The extra data of the action's message is turned into a Bundle and handed to the
            // launcher together with the parent fragment manager.
            activateHandler(actionHandlers.get(action.getType()), BundleSerializer.toBundle(action.getMessage().getExtraData()));
        } else {
            LOGGER.error("Old-style PendingAction handling for {} Report this to development", action);
        }
    }

    private void activateHandler(FragmentLauncher launcher, Bundle msg) {
        launcher.activate(getParentFragmentManager(), msg);
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {
        // A click starts the action without the skip rules of the automatic start, then refreshes
        // the list in case it changed.
        PendingAction action = (PendingAction) parent.getItemAtPosition(position);
        startPendingAction(action);
        refreshList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Context context = getActivity();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        // The adapter uses the application context and reads from the pending action manager. It
        // must exist before refreshList is called.
        pendingActionsAdapter = new PendingActionAdapter(context.getApplicationContext(), pendingActionManager);
        LOGGER.debug("Pending actions={}", pendingActionsAdapter.getCount());

        setListAdapter(pendingActionsAdapter);

        // A non-null saved state means the fragment was recreated, for example after a
        // configuration change, and no action is started again then.
        if (savedInstanceState == null) {
            autoStartPendingAction();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Members are injected here, before the lifecycle methods that use them, because the
        // fragment is created with a plain constructor.
        InjectorAccess.getInjector().injectMembers(this);
        return inflater.inflate(R.layout.notifications_list, null);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout fills its parent and is padded at the top by the system bar inset, so content
        // starts below the status bar; the insets are returned and passed on.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(R.id.main_linear_layout), (v, insets) -> {
                    int topInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;

                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        v.setPadding(0, topInset, 0, 0);
                        v.setLayoutParams(layoutParams);
                    }
                    return insets;
                });
    }


    void refreshList() {
        pendingActionsAdapter.refresh();
        pendingActionsAdapter.notifyDataSetChanged();
        // Once no actions are left, the bus is told and the host activity closes.
        if (!pendingActionManager.hasAnyActions()) {
            messageBus.postMessage("net.quaritor.mobicontrol.PENDING_ACTION_EMPTY");
            finishHostActivity();
        }
    }

    public void setDeviceAdminSilent(boolean deviceAdminSilent) {
        this.deviceAdminSilent = deviceAdminSilent;
    }
}
