/*
 * Shows terms and conditions fetched from a stored link and records whether the user accepts or
 * rejects them. On create it builds the layout, fetches the terms through TcStatusClient, arms a
 * 30-second timeout and loads the returned HTML into a hidden WebView. When the page finishes, the
 * timeout is cancelled and the content is shown. A fetch error, page error or timeout instead
 * opens a non-cancelable dialog that offers to unenroll. A decision writes the terms state, the
 * decision date and the enrollment state to TcStorage and posts bus messages. If the terms are
 * already accepted, the screen is read-only.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.util2.StringUtils;

import java.util.Calendar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.BaseFragmentActivity;
import net.quaritor.mobicontrol.ui.CloseActivityListener;
import net.quaritor.mobicontrol.ui.core.dialog.SafeDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import app.control.MessageType;

import terms.conditions.EnrollmentTcState;
import terms.conditions.TcStatusCallback;
import terms.conditions.TcStatusClient;
import terms.conditions.TcState;
import terms.conditions.TcPendingActions;
import terms.conditions.TcStorage;
import terms.conditions.MotionLocationListener;

import app.netinfo.ConnectivityState;

import toast.ToastManager;
import androidx.appcompat.view.ContextThemeWrapper;

public class TcActivity extends BaseFragmentActivity {

    /**
     * The message code the timeout handler both posts and removes.
     */
    private final static int MSG_TIMEOUT = 1;
    /**
     * 30 * 1000 = 30000 ms, counted from the moment the fetch starts.
     */
    private final static int TC_CONTENT_LOAD_TIMEOUT = 30 * 1000;
    private static final Logger LOGGER = LoggerFactory.getLogger(TcActivity.class);
    @Inject
    private TcStorage storage;
    @Inject
    private TcStatusClient tcHttpClient;
    @Inject
    private MessageBus messageBus;
    @Inject
    private ConnectivityState defaultNetworkInfo;
    @Inject
    private ToastManager toastManager;
    @Inject
    private TcPendingActions tcNotificationManager;

    private MessageReceiver closeActivity;

    private View acceptButton;
    private View rejectButton;
    private ProgressBar progressIndicator;
    private WebView webView;
    /**
     * Set in create and cleared in destroy, this guards callbacks that arrive after the activity
     * has ended.
     */
    private boolean isActivityAlive;
    private Handler timeoutHandler;
    private SafeDialog criticalErrorDialog;

    public static void launch(Context context) {
        Intent intent = new Intent(themedContext(context), TcActivity.class);
        // Limits the launch intent to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.tnc_activity);
        progressIndicator = (ProgressBar) findViewById(R.id.tc_progress);

        // Both the handler and the dialog must exist before initializeUI, because
        // initializeWebView may arm the timeout and a fetch error shows the dialog.
        timeoutHandler = new Handler(new TimeoutMessageCallback());
        criticalErrorDialog = createCriticalErrorDialog();

        initializeUI();
        isActivityAlive = true;
        closeActivity = new CloseActivityListener(this);
        // The screen closes when an agent wipe is announced; the listener is removed again in
        // onDestroyInternal.
        messageBus.registerListener("net.sotimobicontrol.POST_AGENT_WIPE", closeActivity);
    }

    @Override
    public void onDestroyInternal() {
        isActivityAlive = false;
        // Drops a pending timeout so it cannot fire after destroy and touch the WebView.
        timeoutHandler.removeMessages(MSG_TIMEOUT);
        // Dismissed so the dialog's window is not left attached to a destroyed activity.
        removeCriticalErrorDialog();
        messageBus.unregisterListener("net.sotimobicontrol.POST_AGENT_WIPE", closeActivity);
    }

    /**
     * With accepted terms, back works normally; otherwise it first walks the WebView history and
     * only then counts as a rejection.
     */
    @Override
    public void onBackPressed() {
        if (isAccepted()) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                rejectClicked();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records in storage whether the screen is in the foreground; onResume sets it back to
        // true.
        storage.setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        storage.setVisible(true);
    }

    private void acceptClicked() {
        storage.setTcState(TcState.ACCEPTED);
        storage.setDecisionDate(Calendar.getInstance().getTime());
        messageBus.postMessage(MessageType.SEND_DEVICEINFO.asMessage());
        // A pending state becomes its matching accepted state. Any other prior state, for example
        // POST_ENROLLMENT_TC_ACCEPTED, is logged and stored as FIRST_ENROLLMENT_TC_ACCEPTED.
        if (storage.getAgentState() == EnrollmentTcState.FIRST_ENROLLMENT_TC_PENDING) {
            storage.setAgentState(EnrollmentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
        } else if (storage.getAgentState() == EnrollmentTcState.POST_ENROLLMENT_TC_PENDING) {
            storage.setAgentState(EnrollmentTcState.POST_ENROLLMENT_TC_ACCEPTED);
        } else {
            LOGGER.debug("Previous state was: {}", storage.getAgentState().toString());
            storage.setAgentState(EnrollmentTcState.FIRST_ENROLLMENT_TC_ACCEPTED);
        }
        // Clears the pending terms action before the screen closes.
        tcNotificationManager.removePendingAction();
        finish();
    }

    private void rejectClicked() {
        storage.setTcState(TcState.REJECTED);
        storage.setDecisionDate(Calendar.getInstance().getTime());
        // During first enrollment the rejection posts a combined device-info-and-unenroll message
        // and leaves the agent state and the screen as they are. In every other case the state
        // becomes POST_ENROLLMENT_TC_REJECTED and the screen closes.
        if (storage.getAgentState() == EnrollmentTcState.FIRST_ENROLLMENT_TC_PENDING) {
            messageBus.postMessage(MessageType.SEND_DEVICE_INFO_AND_UNENROLL.asMessage());
        } else {
            messageBus.postMessage(MessageType.SEND_DEVICEINFO.asMessage());
            storage.setAgentState(EnrollmentTcState.POST_ENROLLMENT_TC_REJECTED);
            finish();
        }
    }

    private boolean isAccepted() {
        return storage.getTcState() == TcState.ACCEPTED;
    }

    private static Context themedContext(Context context) {
        int themeResId = R.style.Theme_MaterialComponents_Bridge;
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * The views must be found first, because all three initializers use them.
     */
    private void initializeUI() {
        acceptButton = findViewById(R.id.tnc_accept_button);
        rejectButton = findViewById(R.id.tnc_reject_button);
        webView = (WebView) findViewById(R.id.tnc_content_textview);

        initializeWebView();
        initializeConfirmation();
        initializeNavigation();
    }

    private void initializeNavigation() {
        ImageView tnc_back_button = (ImageView) findViewById(R.id.tnc_back_button);
        // While terms are pending, the toolbar back button is hidden, so only the decision buttons
        // or the hardware back key leave the screen.
        if (isAccepted()) {
            tnc_back_button.setOnClickListener(view -> onBackPressed());
        } else {
            tnc_back_button.setVisibility(View.GONE);
        }
        webView.setHorizontalScrollBarEnabled(false);

        webView.setOnTouchListener(new MotionLocationListener());
    }

    private void initializeWebView() {
        webView.setWebViewClient(new TcWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(false);
        settings.setSupportZoom(false);
        // The content stays hidden until onPageFinished makes it visible.
        webView.setVisibility(View.GONE);

        String tcContentLink = storage.getLink();
        LOGGER.debug("TnC link {}", tcContentLink);
        // With no link, no fetch and no timeout are started, so the WebView is never shown.
        if (StringUtils.isEmpty(tcContentLink)) {
            return;
        }
        if (defaultNetworkInfo.isNetworkAvailable()) {
            connectAndLoadTc(webView, tcContentLink);
            // The timeout is armed only when a network is available.
            timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TC_CONTENT_LOAD_TIMEOUT);
        } else {
            LOGGER.debug("No connection for showing T&C");
            toastManager.show(R.string.tc_no_connection);
            // When offline, already accepted terms leave nothing to decide, so the screen closes;
            // pending terms keep it open with the buttons.
            if (isAccepted()) {
                finish();
            }
        }

    }

    private void initializeConfirmation() {
        // Accepted terms are shown without accept or reject buttons.
        if (isAccepted()) {
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
        } else {
            acceptButton.setOnClickListener(view -> acceptClicked());
            rejectButton.setOnClickListener(view -> rejectClicked());
        }
    }

    private void showErrorDialog() {
        // Keeps the dialog from opening on an activity that has been destroyed.
        if (isActivityAlive) {
            criticalErrorDialog.show();
        }
    }

    private void removeCriticalErrorDialog() {
        criticalErrorDialog.dismiss();
    }

    private void connectAndLoadTc(final WebView view, String urlString) {
        // The terms are fetched through the client instead of the WebView, and the body is then
        // handed over with loadData.
        tcHttpClient.fetchStatus(urlString, new TcStatusCallback() {
            @Override
            public void onSuccess(String data, String mimeType, String encoding) {
                LOGGER.debug("Got T&C data");
                // Every exact lowercase "<body>" gains a wrapping paragraph, e.g.
                // "<body>Text</body>" becomes "<body><p style=\"word-wrap:
                // break-word;\">Text</body>". A body tag with attributes is left untouched.
                data = data.replace("<body>", "<body><p style=\"word-wrap: break-word;\">");
                view.loadData(data, mimeType, encoding);
            }

            @Override
            public void onError(String error) {
                LOGGER.error("Failed to get T&C html: {}", error);
                showErrorDialog();
            }
        });
    }

    private SafeDialog createCriticalErrorDialog() {
        // The dialog cannot be cancelled, so the user must pick a button, and both buttons finish
        // the activity.
        SafeDialog.Builder builder = new SafeDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.app_name)
                .setMessage(R.string.tc_content_fetch_error)
                .setCancelable(false);
        builder.setPositiveButton(R.string.messagebox_unenroll, (dialog, id) -> {
            sendUnEnrollMessage();
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(R.string.messagebox_cancel, (dialog, id) -> {
            dialog.dismiss();
            finish();
        });
        return builder.create();
    }

    private void sendUnEnrollMessage() {
        // Posts the unenroll request first, then the request for settings.
        messageBus.postMessage(MessageType.UNENROLL_AGENT.asMessage());
        messageBus.postMessage(MessageType.SETTINGS_REQUIRED.asMessage());
    }

    /**
     * Runs on the looper of the thread that created the handler in onCreateInternal.
     */
    private class TimeoutMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_TIMEOUT) {
                webView.stopLoading();
                showErrorDialog();
                // Returning true marks the timeout as handled; any other message code is passed on
                // to the handler's own processing.
                return true;
            } else {
                return false;
            }
        }
    }

    private class TcWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished load cancels the timeout, reveals the content and hides the progress
            // spinner.
            if (isActivityAlive) {
                timeoutHandler.removeMessages(MSG_TIMEOUT);
                webView.setVisibility(View.VISIBLE);
                progressIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LOGGER.error("Got error: {} | desc: {}", errorCode, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (isActivityAlive) {
                showErrorDialog();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links clicked inside the terms are fetched again through connectAndLoadTc; returning
            // true stops the WebView from loading them itself. No new timeout is armed for these
            // loads.
            connectAndLoadTc(view, url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LOGGER.error("Got SSL error: {}", error);
            // Cancelling stops a load that has a certificate error; no dialog is shown from here.
            handler.cancel();
        }
    }
}
