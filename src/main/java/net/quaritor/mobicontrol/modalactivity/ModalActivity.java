/*
 * Base activity for modal dialogs started through IntentModalDialog. On creation it resolves the
 * registered ModalDialog from the intent's instance index. It keeps a result that activity
 * results, timeouts or dismissal messages overwrite, and on destroy hands that result to the
 * dialog, which unregisters itself and wakes waiting threads. A dialog already closed when the
 * activity starts is answered as dismissed at once. Child activities started for a result are
 * remembered, so finishing this activity also finishes them.
 */
package net.quaritor.mobicontrol.modalactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.util2.Preconditions2;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;
import net.quaritor.mobicontrol.ui.TimeoutActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModalActivity extends TimeoutActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModalActivity.class);

    static final String INSTANCE_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.INSTANCE";

    /**
     * Maps activity result codes to dialog results; any other code becomes RESULT_UNKNOWN.
     */
    private static final Map<Integer, DialogResultType> RESULT_CODE_MAP;
    static {
        RESULT_CODE_MAP= ImmutableMap.of(
                Activity.RESULT_OK, DialogResultType.POSITIVE_BUTTON_CLICKED,
                Activity.RESULT_CANCELED, DialogResultType.NEGATIVE_BUTTON_CLICKED
        );
    }

    @Inject
    private MessageBus messageBus;

    /**
     * Request codes of child activities still running for a result. They are added without
     * duplicates in startActivityForResult and removed in onActivityResult.
     */
    private final Collection<Integer> activeRequestCodes = new LinkedList<Integer>();
    private boolean finishing;
    private ModalDialog modalDialog;
    private final DismissDialogListener dismissDialogListener = new DismissDialogListener();
    private String textPromptContents;

    private class DismissDialogListener implements MessageReceiver {

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            // Other actions are ignored, and so are dismissals whose dialogId differs from this
            // activity's intent extra, so only the matching dialog closes.
            if (!message.isAction("net.quaritor.mobicontrol.DIALOG_DISMISSED")) {
                return;
            }

            String dialogId = message.getBundle().getString("dialogId");
            if (!dialogId.equals(getIntent().getStringExtra("dialogId"))) {
                return;
            }
            setDialogResult(DialogResultType.DIALOG_DISMISSED);
            finish();
        }

    }

    private boolean isModalDialogCreated;

    /**
     * Stays RESULT_UNKNOWN unless something sets it before destroy, so closing without any input
     * still delivers a result.
     */
    private DialogResultType result = DialogResultType.RESULT_UNKNOWN;

    protected ModalActivity() {
        super();
    }

    /**
     * Delivers at most once per created dialog, because clearing the flag stops a second call from
     * delivering again.
     */
    protected synchronized void endModal() {
        if (isModalDialogCreated) {
            modalDialog.deliverResult(result, textPromptContents);
            isModalDialogCreated = false;
        }
    }

    /**
     * If finishing, any requests that have not yet been returned will be
     * finished as well.
     */
    @Override
    public void finish() {
        // Child activities are finished only on the first call, while super.finish runs every
        // time. Negative request codes are skipped because such starts return no result.
        if (!finishing) {
            finishing = true;
            for (int requestCode : activeRequestCodes) {
                if (requestCode >= 0) {
                    finishActivity(requestCode);
                }
            }
        }
        super.finish();
    }

    public synchronized boolean isActiveModal() {
        return isModalDialogCreated;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (this) {
            activeRequestCodes.remove(Integer.valueOf(requestCode));
        }

        // Derive result from activity result
        DialogResultType result = RESULT_CODE_MAP.containsKey(resultCode)
            ? RESULT_CODE_MAP.get(resultCode)
            : DialogResultType.RESULT_UNKNOWN;

        // For example, RESULT_OK (-1) gives POSITIVE_BUTTON_CLICKED and RESULT_CANCELED (0) gives
        // NEGATIVE_BUTTON_CLICKED. The value is only stored here and is delivered on destroy.
        setDialogResult(result);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        final Intent i = getIntent();

        boolean modalActivityStarted = i.getBooleanExtra(ModalDialog.MODAL_EXTRA, false);

        LOGGER.debug("ModalActivity started by DialogManager: {}", modalActivityStarted);

        Preconditions2.checkState(modalActivityStarted, "Modal Activities should be started using the DialogManager");

        synchronized (this) {
            // A missing instance extra gives -1, for which getInstance returns null. That leaves
            // isModalDialogCreated false, so nothing is delivered on destroy.
            this.modalDialog = ModalDialog.getInstance(i.getIntExtra(INSTANCE_EXTRA, -1));
            this.isModalDialogCreated = Optional.fromNullable(this.modalDialog).isPresent();

            if (isModalDialogCreated) {
                // A dialog closed before this activity came up is reported as dismissed, and the
                // activity finishes immediately.
                if (modalDialog.isClosed()) {
                    setDialogResult(DialogResultType.DIALOG_DISMISSED);
                    finish();
                }
            }
        }

        LOGGER.debug("ModalActivity has modalDialog");
        // onDestroyInternal unsubscribes this same listener.
        messageBus.subscribe("net.quaritor.mobicontrol.DIALOG_DISMISSED", dismissDialogListener);
        LOGGER.debug("registering receiver");
    }

    @Override
    public void onDestroyInternal() {
        if (isActiveModal()) {
            /*
             * Deliver the result to the callback, if any.
             */
            endModal();
        }
        messageBus.unsubscribe("net.quaritor.mobicontrol.DIALOG_DISMISSED", dismissDialogListener);

        super.onDestroyInternal();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Subclasses that must survive a pause override doFinishOnPause to return false.
        if (!finishing && doFinishOnPause()) {
            finish();
        }
    }

    @Override
    protected void onTimerFinished() {
        synchronized (this) {
            // The timed-out result is set under the same lock before the superclass handling runs.
            result = DialogResultType.DIALOG_DECISION_TIMED_OUT;
            super.onTimerFinished();
        }
    }

    @Override
    protected void onTimerTick(int secondsLeft) {
        // Do nothing, because this class does not need to receive the ticks
    }

    protected synchronized void setDialogResult(DialogResultType result) {
        this.result = result;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        synchronized (this) {
            // A reused request code is recorded only once.
            if (!activeRequestCodes.contains(requestCode)) {
                activeRequestCodes.add(requestCode);
            }
        }
    }

    protected synchronized void setDialogResult(DialogResultType result, String textPromptContents) {
        this.result = result;
        this.textPromptContents = textPromptContents;
    }

    protected boolean doFinishOnPause() {
        return true;
    }
}
