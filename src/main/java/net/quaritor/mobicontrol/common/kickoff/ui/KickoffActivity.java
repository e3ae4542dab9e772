/*
 * Base screen that lists configuration items while a KickoffPresenter supplied by the subclass
 * applies them, and it serves as that presenter's ApplyView. onCreateInternal sets the layout,
 * keeps the screen on, registers toasts and runs doCreateResume. onStart starts configuration,
 * builds the ApplyListAdapter, attaches the screen and schedules a retry. onResume runs
 * doCreateResume again, which now hands the adapter to the list. onPause disposes the trust
 * manager, onStop schedules finish, and onDestroyInternal releases toasts, the dialog and the
 * adapter. Presenter callbacks post their UI work to the UI thread, and each tracked dialog
 * dismisses the previous one before opening.
 */
package net.quaritor.mobicontrol.common.kickoff.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.IconType;
import app.enrollment4.ConfigurationItemType;
import app.notification.NotificationDataBuilder;
import app.notification.NotificationWithIntentBuilder;
import app.setup.ActivityWrapper;
import app.util2.UiRunner;

import enrollment2.ColorIds;
import enrollment2.DrawableIds;
import enrollment2.LayoutIds;
import enrollment2.StatefulEnrollmentScreen;
import enrollment2.StringIds;
import enrollment2.ViewIds;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import strings.StringKey;
import strings.StringRetriever;
import toast.ToastManager;

import ui.applystatus.ApplyListAdapter;
import ui.applystatus.ApplyView;
import ui.applystatus.KickoffPresenter;

import java.util.Map;

import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;
import net.quaritor.mobicontrol.ui.BaseFragmentActivity;
import net.quaritor.mobicontrol.ui.core.LandscapeHelper;
import net.quaritor.mobicontrol.ui.eventlog.EventLogActivity;
import net.quaritor.ssl.AndroidTrustDialogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.core.content.ContextCompat;

public abstract class KickoffActivity extends BaseFragmentActivity implements ApplyView {
    private static final Logger LOGGER = LoggerFactory.getLogger(KickoffActivity.class);

    @Inject
    private AndroidTrustDialogManager userTrustManager;
    @Inject
    private StatefulEnrollmentScreen enrollmentHelper;
    @Inject
    private StringRetriever stringRetriever;
    @Inject
    private UiRunner uiRunner;
    @Inject
    private Map<ConfigurationItemType, StringKey> configMessage;
    @Inject
    private ToastManager toastManager;

    /**
     * Null until the first onStart. Methods that use it either check for null or run after
     * onStart.
     */
    private ApplyListAdapter kickoffAdapter;
    private ListView configList; // NOSONAR

    /**
     * The dialog opened last by showCancelDialog or showLoginPasswordDialog, kept so a new one can
     * close it and onDestroyInternal can dismiss it.
     */
    private AlertDialog currentDialog;

    /**
     * Runs from both create and resume. On first create the adapter is still null because it is
     * built in onStart, so the list only receives it on the following onResume.
     */
    private void doCreateResume() {
        LOGGER.debug("{}", enrollmentHelper.getClass().getCanonicalName());

        enrollmentHelper.setScreenState(new ActivityWrapper(this, uiRunner));
        registerAdapter();
        userTrustManager.setOwnerActivity(this);
        // applyConfiguration also runs from onStart, so startConfiguration can be called more than
        // once in one launch.
        applyConfiguration();
    }

    private void initControls() {
        configList = (ListView) findViewById(ViewIds.viewList);

        // Lets focusable views inside the rows take focus.
        configList.setItemsCanFocus(true);
    }

    protected void applyConfiguration() {
        getKickoffScreenController().startConfiguration();
    }

    protected abstract void goToTransition(String configuration);

    protected abstract KickoffPresenter getKickoffScreenController();

    protected abstract Intent getBackIntent();


    private void refreshAdapter0() {
        kickoffAdapter.refresh();
    }

    /**
     * Enable "Retry" button.
     *
     * @param retry The {@code Runnable} to start getting configuration again.
     */
    @Override
    public void enableRetryButton(final Runnable retry) {
        final Button button = findViewById(ViewIds.viewInput);
        // The lambda is handed to actIfNotNull with the button found by id. On click it runs retry
        // first and then hides the button as INVISIBLE, which keeps its layout space, so each
        // showing allows one retry.
        net.quaritor.mobicontrol.preconditions.Preconditions.actIfNotNull(button, btn -> {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(view -> {
                retry.run();
                view.setVisibility(View.INVISIBLE); // Hide retry button after click
            });
        });
    }

    @Override
    public void goBack() {
        final Intent intent = getBackIntent();
        final Bundle extras = intent.getExtras();

        // Extras present means the back intent carries a transition. Its "action" string, which
        // may be null, goes to goToTransition instead of the intent being started.
        if (Optional.fromNullable(extras).isPresent()) {
            goToTransition(extras.getString("action"));
        } else {
            LOGGER.debug("NO EXTRAS, START AS NORMAL");
            startActivity(intent);
        }
    }

    public void initAdapter(final Map<ConfigurationItemType, StringKey> defaultConfig) {
        kickoffAdapter = new ApplyListAdapter(this, getKickoffScreenController(), defaultConfig, stringRetriever);
        refreshAdapter0();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // super is not called, so the system back behaviour never runs here; the presenter alone
        // decides what Back does.
        getKickoffScreenController().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or other handled change re-scrolls the list to the item being applied.
        updateListViewPosition();
    }

    @Override
    public void onCreateInternal(final Bundle icicle) {
        super.onCreateInternal(icicle);

        setContentView(LayoutIds.layoutItem);

        LandscapeHelper.adjustOrientationForPhone(this);

        // Keeps the display on while this window is visible, so the device does not sleep during
        // configuration.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toastManager.register();

        initControls();

        doCreateResume();
    }

    @Override
    public void onDestroyInternal() {
        toastManager.unregister();
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        // Detaching the adapter drops the list's reference to it when the activity goes away.
        configList.setAdapter(null);
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        super.onKeyLongPress(keyCode, event);
        // Long-pressing Back opens an untracked dialog whose single row opens the event log. True
        // marks the key as consumed, and any other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialogContentBuilder.createAlertDialogContentBuilder(getContext())
                    .setTitle(StringIds.stringAppName)
                    .setIcon(IconType.NONE)
                    .addListRow(DrawableIds.drawableBanner, StringIds.stringTerms, (dialog, which) -> EventLogActivity.startActivity(getContext())).show();
            return true;
        }
        return false;
    }

    @Override
    public void onListChange() {
        updateListViewPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with setOwnerActivity in doCreateResume, which runs again on the next resume.
        userTrustManager.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOGGER.debug("Call");
        doCreateResume();
        updateListViewPosition();
    }

    @Override
    protected void onStart() {
        // The order is configuration start, super.onStart, a fresh adapter from configMessage,
        // then attaching this screen and scheduling a retry; a new adapter is built on every
        // start.
        applyConfiguration();
        super.onStart();
        LOGGER.debug("Call");

        initAdapter(configMessage);

        getKickoffScreenController().attachScreen(this);
        getKickoffScreenController().scheduleRetry();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop asks the presenter to schedule finishing.
        getKickoffScreenController().scheduleFinish();
    }

    @Override
    public void refreshAdapter() {
        if (kickoffAdapter != null) {
            // Posted to the UI thread so presenter callbacks from any thread can trigger it; with
            // no adapter yet the call does nothing.
            runOnUiThread(this::refreshAdapter0);
        }
    }

    @Override
    public void removeProgressDialog() {
        // The progress indication is a notification, so removing it cancels that notification
        // through the presenter.
        getKickoffScreenController().cancelNotification();
    }

    @Override
    public void requestLoginAndPassword() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoginPasswordDialog();
            }
        });

    }

    protected void setVisibleCheckBoxActionForPasswordText(final CompoundButton hintVisibilityCheckBox, final EditText hintPasswordText) {
        hintVisibilityCheckBox.setOnCheckedChangeListener((compoundButton, state) -> {
            // Changing the input type can reset the cursor, so the selection is saved first and
            // restored afterwards. Checked shows plain text, and unchecked masks it as a password.
            final int start = hintPasswordText.getSelectionStart();
            final int end = hintPasswordText.getSelectionEnd();
            if (state) {//show
                hintPasswordText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                hintPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            hintPasswordText.setSelection(start, end);
        });
    }

    /**
     * Show dialog asking the user to confirm closing.
     */
    protected void showCancelDialog() {
        // Only one tracked dialog is shown at a time, so a login dialog still open is closed here.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, net.quaritor.mobicontrol.ui.R.style.MobiControl_AlertDialog);
        final View layout = LayoutInflater.from(this).inflate(net.quaritor.mobicontrol.ui.R.layout.dialog_content, null);

        final ImageView icon = layout.findViewById(net.quaritor.mobicontrol.ui.R.id.icon);
        icon.setImageResource(DrawableIds.drawableLogo);

        final TextView title = layout.findViewById(net.quaritor.mobicontrol.ui.R.id.title);
        title.setText(StringIds.stringWaiting);

        final TextView message = layout.findViewById(net.quaritor.mobicontrol.ui.R.id.message);
        message.setText(StringIds.stringAlertBody);

        builder.setView(layout);
        builder.setPositiveButton(StringIds.stringRetrying, (dialog, id) -> {
            // Positive runs onPositiveClick, while the negative button and cancel both resume the
            // presenter's tasks, so cancelling the dialog counts as the negative choice.
            getKickoffScreenController().onPositiveClick();
            dialog.dismiss();
        });

        builder.setNegativeButton(StringIds.stringAlertTitle, (dialog, which) -> {
            getKickoffScreenController().resumeTasks();
            dialog.dismiss();
        });

        builder.setOnCancelListener(dialog -> {
            getKickoffScreenController().resumeTasks();

            dialog.dismiss();

        });

        currentDialog = builder.create();
        // Button colours are set in the show listener because the dialog's buttons exist only once
        // it is shown.
        currentDialog.setOnShowListener(dialogInterface -> {
            currentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), ColorIds.colorBackground));
            currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), ColorIds.colorPrimary));
        });
        currentDialog.show();
    }

    @Override
    public void showConfirmCloseDialog() {
        showCancelDialog();
    }

    @Override
    public void showProgressDialog() {
        // The notification opens this activity's own class and carries
        // KickoffPresenter.NOTIFICATION_ID.
        final NotificationDataBuilder pendingId = new NotificationWithIntentBuilder(new Intent(getContext(), getContext().getClass())).setId(
                KickoffPresenter.NOTIFICATION_ID).setText("Configuration in progress");
        getKickoffScreenController().postNotification(pendingId.build());
    }

    private void updateListViewPosition() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("Call");
                if (kickoffAdapter == null) {
                    LOGGER.debug("adapter is null");
                    return;
                }
                final int pos = kickoffAdapter.findApplyingPosition();
                LOGGER.debug("position {}", pos);
                // Negative results from findApplyingPosition are skipped and the list is left
                // where it is.
                if (pos >= 0) {
                    configList.smoothScrollToPosition(pos);
                }
            }
        });
    }

    private void registerAdapter() {
        LOGGER.debug("adapter = {}", kickoffAdapter);
        configList.setAdapter(kickoffAdapter);
    }

    private void showLoginPasswordDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = View.inflate(this, LayoutIds.layoutMain, null);
        builder.setView(layout);
        builder.setTitle(getString(StringIds.stringProgress));

        final CompoundButton hintVisibilityCheckBox = layout.findViewById(ViewIds.viewImage);
        final EditText hintPasswordText = layout.findViewById(ViewIds.viewHint);
        final EditText passwordEdit = layout.findViewById(ViewIds.viewCheck);

        // The visibility toggle is wired to the field looked up as viewCheck, which is sent as the
        // second argument of sendLoginSuccess. The viewHint field is sent first.
        setVisibleCheckBoxActionForPasswordText(hintVisibilityCheckBox, passwordEdit);

        builder.setPositiveButton(StringIds.stringProvisioned, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getKickoffScreenController().sendLoginSuccess(hintPasswordText.getText().toString(), passwordEdit.getText().toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(StringIds.stringUnenrolled, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                getKickoffScreenController().sendLoginCancelled();
                dialog.dismiss();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface arg0, final int keyCode, final KeyEvent event) {
                // Back reports a cancelled login before dismissing; returning false leaves the key
                // to the dialog's normal handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    getKickoffScreenController().sendLoginCancelled();
                    arg0.dismiss();
                }
                return false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // The negative button, Back and cancel all report a cancelled login.
                getKickoffScreenController().sendLoginCancelled();
                dialog.dismiss();
            }
        });

        currentDialog = builder.create();
        currentDialog.show();

    }

    public Context getContext() {
        // The activity is its own context, which the dialog builders and notification code use.
        return this;
    }
}
