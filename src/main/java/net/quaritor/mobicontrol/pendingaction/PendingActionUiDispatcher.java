/*
 * Acts as an invisible trampoline activity. On each resume it asks the processor for the next
 * pending action and sends that action's message on the bus when there is one; otherwise it opens
 * the PendingActionActivity list. It then finishes itself three seconds later.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.ui.BaseFragmentActivity;

import app.pending.PendingAction;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

public class PendingActionUiDispatcher extends BaseFragmentActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(PendingActionUiDispatcher.class);

    /**
     * Delay in milliseconds before the activity finishes after dispatching.
     */
    private static final int PENDING_ACTION_COOLDOWN_TIME = 3000;

    @Inject
    private MessageBus messageBus;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    private PendingActionProcessor pendingActionProcessor;

    private void dispatchPendingAction() {
        LOGGER.info("{}", pendingActionManager.getAllActions2());
        Optional<PendingAction> firstAction = pendingActionProcessor.getNextAction();
        if (firstAction.isPresent()) {
            LOGGER.warn("Starting action {}", firstAction);
            startFirstPendingAction(firstAction.get());
        } else {
            LOGGER.warn("Starting activity");
            startPendingActionActivity();
        }
    }

    private void startFirstPendingAction(PendingAction firstAction) {
        if (firstAction != null) {
            messageBus.sendMessage(firstAction.getMessage());
        }
    }

    private void startPendingActionActivity() {
        // Explicit intent for the list screen, further limited to this app's package.
        Intent listIntent = new Intent(this, PendingActionActivity.class);
        listIntent.setPackage(getPackageName());
        startActivity(listIntent);
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        LOGGER.debug("This activity has no Ui");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOGGER.warn("Action is pending");
        // Dispatch runs on every resume, not just on creation, so coming back before the activity
        // finishes dispatches again and posts another finish. Handler() binds to the calling
        // thread's looper, here the main thread, so finish runs on the UI thread.
        dispatchPendingAction();
        // This activity has no UI of its own, so it closes itself after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, PENDING_ACTION_COOLDOWN_TIME);
    }
}
