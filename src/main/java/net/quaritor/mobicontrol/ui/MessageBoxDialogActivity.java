/*
 * Modal activity that shows a message box described by a serialized "params" intent extra and
 * returns the user's choice as a dialog result. onCreateInternal loads message, title, buttons and
 * timeout into fields. showNewMessageBox then builds an alert with a preset button set or up to
 * three custom labels, and doAfterShowDialog adjusts the button panel for custom buttons. Button
 * handlers stop the timer, record the result with any text-box contents and finish; the back key
 * records a dismissal. A positive timeout lets the activity finish on pause once time is up, while
 * no timeout requires a button press.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.ButtonSet;
import app.dialog.MessageBoxParams;
import app.dialog.MessageBoxParamsBuilder;

import com.google.inject.Inject;

import app.util2.FailedUnlockAttemptManager;
import app.util2.StringUtils;

import commands.MessageBoxNotifier;

import java.util.List;
import java.util.Locale;

import net.quaritor.mobicontrol.modalactivity.ModalActivity;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a message box dialog.
 */
public class MessageBoxDialogActivity extends ModalActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBoxDialogActivity.class);
    private String message;
    private ButtonSet buttons;
    private List<String> buttonLabels;
    private Dialog dialog;
    private String title;
    private EditText textBox;
    /**
     * The countdown is shown only while the time left is at most this many units.
     */
    private static final int MAX_TIME_TO_BE_DISPLAYED = 30;

    @Inject
    private MessageBoxNotifier notificationManager;

    /**
     * Set in onCreateInternal: true when the params give no positive timeout.
     */
    private boolean needsOKToClose;
    /**
     * The listeners ignore the button index; which listener is attached decides the result type.
     */
    private final DialogInterface.OnClickListener onPositiveBtnClick = (di, i) -> onPositiveButtonClick(di);
    private final DialogInterface.OnClickListener onNegativeBtnClick = (di, i) -> onNegativeButtonClicked(di);
    private final DialogInterface.OnClickListener onNeutralBtnClick = (di, i) -> onNeutralButtonClick(di);

    /**
     * Labels are assigned from the end of the list: with [A, B, C, D] the positive button gets D,
     * the negative C and the neutral B, and A is not shown. The list must not be empty, which
     * showNewMessageBox checks.
     */
    private void buildCustomButtons(AlertDialogContentBuilder builder) {
        int numButtons = buttonLabels.size();
        builder.setPositiveButton(buttonLabels.get(numButtons - 1), onPositiveBtnClick);
        if (numButtons - 2 >= 0) {
            builder.setNegativeButton(buttonLabels.get(numButtons - 2), onNegativeBtnClick);
        }
        if (numButtons - 3 >= 0) {
            builder.setNeutralButton(buttonLabels.get(numButtons - 3), onNeutralBtnClick);
        }
    }

    private void closeNotifications() {
        notificationManager.clearNotification();
    }

    private void doAfterShowDialog(
            MessageBoxParams params) {

        // Removes the second child of the custom button panel and right-aligns the rest. This
        // expects a ScrollView with id buttonPanel whose first child is a LinearLayout, and it
        // must run after showNewMessageBox has set the dialog field.
        if (params.getButtons() == ButtonSet.CUSTOM) {
            final ScrollView panel = (ScrollView) dialog.findViewById(R.id.buttonPanel);
            final LinearLayout panelContent = (LinearLayout) panel.getChildAt(0);
            panelContent.removeView(panelContent.getChildAt(1));
            panelContent.setGravity(Gravity.END);
        }
    }

    private String getTextPromptContents() {
        // Null when the builder added no text box, and that null is what the result receives.
        return (textBox == null) ? null : textBox.getText().toString();
    }

    private void onButtonClick(DialogResultType result) {
        // The timer is stopped before the result is recorded and the activity closes.
        stopTimer();
        setDialogResult(result, getTextPromptContents());
        finish();
    }

    private void onNegativeButtonClicked(DialogInterface dialogInterface) {
        // Negative and neutral buttons cancel the dialog, while positive dismisses it; both paths
        // clear notifications through the listeners set in showNewMessageBox.
        dialogInterface.cancel();
        onButtonClick(DialogResultType.NEGATIVE_BUTTON_CLICKED);
    }

    private void onNeutralButtonClick(DialogInterface dialogInterface) {
        dialogInterface.cancel();
        onButtonClick(DialogResultType.NEUTRAL_BUTTON_CLICKED);
    }

    private void onPositiveButtonClick(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        onButtonClick(DialogResultType.POSITIVE_BUTTON_CLICKED);
    }

    /**
     * Renders the message box dialog
     */
    private void showNewMessageBox(MessageBoxParams params) {
        final AlertDialogContentBuilder builder = AlertDialogContentBuilder.createAlertDialogContentBuilder(this);
        // A text box is requested only when params report cancelable. The builder is marked not
        // cancelable, and the back key is handled by the key listener below.
        builder.setHasEditText(params.isCancelable())
                .setCapitalizeButtons(false)
                .setIcon(params.getIcon())
                .setTitle(title)
                .setMessage(message.trim())
                .setCancelable(false)
                .setOnDismissListener(dialogInterface -> closeNotifications())
                .setOnCancelListener(dialogInterface -> closeNotifications());

        if (buttons == ButtonSet.YES_NO) {
            builder.setCapitalizeButtons(true)
                    .setPositiveButton(R.string.str_yes, onPositiveBtnClick)
                    .setNegativeButton(R.string.str_no, onNegativeBtnClick);
        } else if (buttons == ButtonSet.OK_CANCEL) {
            builder.setCapitalizeButtons(true)
                    .setPositiveButton(R.string.messagebox_ok, onPositiveBtnClick)
                    .setNegativeButton(
                            Color.GRAY,
                            getResources().getString(R.string.str_btn_cancel),
                            onNegativeBtnClick);
        } else if (buttons == ButtonSet.CUSTOM && !buttonLabels.isEmpty()) {
            buildCustomButtons(builder);
        } else { //default behavior
            builder.setCapitalizeButtons(true)
                    .setPositiveButton(R.string.messagebox_ok, onPositiveBtnClick);
        }

        // Acts only on the back key's down event: it cancels the dialog, records DIALOG_DISMISSED
        // without text contents and finishes. Every other key event returns false and gets default
        // handling.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                this.dialog.cancel();
                setDialogResult(DialogResultType.DIALOG_DISMISSED);
                finish();
                return true;
            }
            return false;
        });

        dialog = builder.create();
        dialog.show();
        // Read only after create, because the builder makes the text box while building; it is
        // null when none was requested.
        textBox = builder.getEditText();

        if (textBox != null) {
            // Pre-fills the text box with the details from params.
            textBox.append(params.getDetails());
        }
    }

    @Override
    protected boolean doFinishOnPause() {
        // Example: with a timeout of 10 and the timer at 0, this returns true and the activity
        // finishes on pause. With no timeout, needsOKToClose is true, so it returns false whatever
        // the timer shows.
        return !needsOKToClose && getTimeLeft() <= 0;
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // launched from history: open the main screen instead of showing the message box
            Intent intent = new Intent(this, MainActivity.class);
            intent.setPackage(getPackageName());
            startActivity(intent);
            finish();
            return;
        }
        FailedUnlockAttemptManager extraSerializable = (FailedUnlockAttemptManager) getIntent().getSerializableExtra(
                "params");

        // Converts the serialized extra into message box parameters; every field below is read
        // from them.
        MessageBoxParams params = MessageBoxParamsBuilder.readFrom(extraSerializable);

        LOGGER.debug("Got params: {}", params);
        message = params.getMessage();
        buttons = params.getButtons();
        buttonLabels = params.getChoices();

        String messageTitle = params.getTitle();
        // A blank or missing title falls back to the app name.
        title = StringUtils.isBlank(messageTitle) ? getString(R.string.app_name) : messageTitle;

        final int timeout = params.getTimeout();
        // Only a positive timeout starts the countdown; zero or a negative value means the user
        // must press a button.
        if (timeout > 0) {
            setDefaultTimeout(timeout);
            needsOKToClose = false;
        } else {
            needsOKToClose = true;
        }
        showNewMessageBox(params);
        doAfterShowDialog(params);
    }

    @Override
    public void onDestroyInternal() {
        // A dialog still showing is dismissed before the activity goes away, so its window is not
        // left attached.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyInternal();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Notifications are cleared on every pause as well as when the dialog is dismissed or
        // cancelled.
        closeNotifications();
    }

    @Override
    protected void onTimerTick(int timeLeft) {
        // Example: 45 left shows nothing, 30 shows "30", and 0 is skipped. The dialog layout must
        // contain a view with id timer.
        if (dialog != null && timeLeft > 0 && timeLeft <= MAX_TIME_TO_BE_DISPLAYED) {
            String s = String.format(Locale.getDefault(), "%d", timeLeft);
            final TextView timer = (TextView) dialog.findViewById(R.id.timer);
            timer.setText(s);
        }
    }
}
