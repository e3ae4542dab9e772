/*
 * Base for scanning screens that collect configuration barcodes into a session held by a
 * subclass-supplied BaseScanController and show feedback for each scan. updateStatus is the main
 * entry point. It first skips a repeated ALREADY_PROCESSED for the same text, then on the UI
 * thread refreshes view visibility, flashes a coloured fading banner and updates the progress
 * views. When the session is finished, it shuts the camera and launches kickoff. Pressing back
 * either offers to reset a session that has data or returns to the enrollment screen. The
 * enrollment callbacks cover scanning a single enrollment id: validation shows a progress dialog,
 * errors become an INVALID status, and a validated model opens the kickoff screen.
 */
package net.quaritor.mobiscan.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import enrollment2.EnrollmentModelFactory;
import enrollment2.EnrollmentModel;
import enrollment2.EnrollmentModelCallback;
import enrollment2.EnrollmentCallbacks;
import enrollment2.EnrollmentValidator;

import com.google.inject.Inject;

import app.util2.ProvisioningStatus;
import app.util2.NetworkAddressUtils;
import app.util2.StringUtils;

import net.quaritor.mobicontrol.common.kickoff.services.BaseEnrollmentActivity;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.scan.ui.ColorRes;
import app.scan.ui.StringRes;
import app.config.ConfigResult;
import app.scan.BaseScanController;
import app.enrollment5.EnrollmentConfig;

public abstract class BaseScannerActivity extends BaseEnrollmentActivity implements EnrollmentCallbacks {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseScannerActivity.class);

    @Inject
    protected EnrollmentModelFactory enrollmentManager;

    @Inject
    protected EnrollmentModelCallback configurationManager;

    @Inject
    protected EnrollmentValidator enrollmentValidator;

    protected View beforeScanView;
    protected View scanningView;
    protected View switchButtonsView;
    protected TextView scanningStatusTextView;
    protected TextView scanningStatusTextViewVertical;

    protected TextView overallScanningStatus;
    protected TextView pendingBarcodes;
    protected TextView nextBarcode;
    protected ProgressBar progressBar;

    protected View scanningStatusView;

    protected boolean openingEnrollmentScreen;

    private final ProgressFormatter progressFormatter = new ProgressFormatter();

    /**
     * lastText starts as null, so the first status can never be treated as a repeat.
     */
    private String lastText;
    private long lastStatusUpdateTime = Long.MIN_VALUE;
    /**
     * Kept so that a newer banner can cancel the hide scheduled by the previous one.
     */
    private Runnable hideStatusRunnable;

    protected abstract void setVerticalStatusText(String text);

    @Override
    protected abstract Dialog getProgressDialog();

    protected abstract void initControls();

    /**
     * The super call is skipped on purpose, so back never simply closes the screen. With session
     * data it asks first; otherwise goBack runs.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        if (getController().hasSessionData()) {
            createDialog();
        } else {
            goBack();
        }
    }

    /**
     * Confirming resets the session and sends LOADING, which shows no banner but stores "" as the
     * last text. It then rebuilds the controls through the subclass.
     */
    protected void createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringRes.DIALOG_TITLE));
        builder.setMessage(StringRes.DIALOG_MESSAGE);
        builder.setPositiveButton(StringRes.DIALOG_POSITIVE, (dialog, which) -> {
            getController().resetSession();
            updateStatus(ConfigResult.LOADING, "");
            initControls();
            dialog.dismiss();
        });
        builder.setNegativeButton(StringRes.DIALOG_NEGATIVE, (dialog, which) -> dialog.dismiss());
        final AlertDialog create = builder.create();
        create.show();
    }

    /**
     * The session is released after finish(). The enrollment screen is started only when
     * ProvisioningStatus reports ready; otherwise the activity just closes.
     */
    private void goBack() {
        openingEnrollmentScreen = true;
        finish();

        getController().releaseSession();

        if (ProvisioningStatus.isReady(this, false)) {
            final Intent intent = new Intent(this, EnrollmentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }

    /**
     * Text is rejected when it is a valid host or fails EnrollmentValidator.isValidInput. Accepted
     * text fills only the first EnrollmentConfig field, with the other four empty. A true return
     * means validation has started; its outcome arrives through the callbacks below.
     */
    protected boolean tryToEnrollWithScannedText(final String scannedText) {
        if (NetworkAddressUtils.isValidHost(scannedText) || !EnrollmentValidator.isValidInput(scannedText)) {
            updateStatus(ConfigResult.INVALID);
            return false;
        }

        final EnrollmentModel enrollment = enrollmentManager.createEnrollmentModelFromId(new EnrollmentConfig(scannedText, "", "", "", ""));

        enrollmentValidator.startEnrollment(enrollment, false);

        return true;
    }

    /**
     * When summarizeIds is empty, the four progress views keep their previous contents.
     */
    protected void updateScanningProgress() {
        if (!StringUtils.isEmpty(getController().summarizeIds())) {
            getProgressFormatter().setNextBarcodeText(nextBarcode);
            getProgressFormatter().setPendingBarcodesText(pendingBarcodes);
            getProgressFormatter().setOverallStatusText(overallScanningStatus);
            getProgressFormatter().updateProgressBar(progressBar);
        }
    }

    protected ProgressFormatter getProgressFormatter() {
        return progressFormatter;
    }

    protected void hideBeforeScanningView() {
        beforeScanView.setVisibility(View.GONE);
        scanningView.setVisibility(View.VISIBLE);
        switchButtonsView.setVisibility(View.GONE);
    }

    /**
     * Each setter reads the controller at call time, so calling them again refreshes the views.
     */
    public class ProgressFormatter {
        protected ProgressFormatter() {
        }

        public void setNextBarcodeText(final TextView nextBarcodeText) {
            nextBarcodeText.setText(getController().getFirstId().toString());
        }

        /**
         * The format receives the missing count first and the total second; with 5 barcodes and 2
         * missing, the arguments are (2, 5).
         */
        public void setOverallStatusText(final TextView overallStatusText) {
            final String text = String.format(getResources().getString(StringRes.OVERALL_PROGRESS_FORMAT),
                    getController().countMissingIds(), getController().getCount());
            overallStatusText.setText(text);
        }

        public void setPendingBarcodesText(final TextView pendingBarcodesText) {
            pendingBarcodesText.setText(String.format(getResources().getString(StringRes.PENDING_BARCODE_FORMAT),
                    getController().summarizeIds()));
        }

        /**
         * The bar's maximum is the total count and its progress is countMissingIds; with 5 and 2,
         * the bar shows 2 of 5.
         */
        public void updateProgressBar(final ProgressBar progressBar) {
            progressBar.setMax(getController().getCount());
            progressBar.setProgress(getController().countMissingIds());
        }
    }

    /**
     * The animation runs once over the given duration with no repeats.
     */
    private static AlphaAnimation getFadeAnimation(final long duration, final float fromAlpha, final float toAlpha) {
        final AlphaAnimation fadeAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setRepeatCount(0);
        return fadeAnimation;
    }

    @Override
    public void setupAndStartEnrollment(final EnrollmentModel enrollmentModel) {
        configurationManager.onEnrollmentModel(enrollmentModel);
        startKickoffScreen();
    }

    @Override
    public void onStartValidateUrl() {
        showProgressDialog();
    }

    @Override
    public void onEndValidateUrl() {
        dismissProgressDialog();
    }

    @Override
    public void onValidationError(final String errorMessage) {
        updateStatus(ConfigResult.INVALID);
    }

    @Override
    public void onValidationComplete() {
        finish();
    }

    @Override
    public void onResult(final boolean ssl, final EnrollmentModel config) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateUiBasedOnSessionStatus();

        updateScanningProgress();
    }

    /**
     * A status is suppressed only when it is ALREADY_PROCESSED, the text equals the last one and
     * less than that status's timeout has passed. Suppressed calls do not refresh the timestamp,
     * so with a timeout T, repeats are ignored until T after the last accepted update.
     */
    private boolean isStatusForThisBarcodeAlreadyUpdated(final ConfigResult newStatus, final String text) {
        return newStatus == ConfigResult.ALREADY_PROCESSED && lastText != null &&
                lastText.equals(text) &&
                System.currentTimeMillis() - lastStatusUpdateTime < newStatus.getTimeoutMillis();
    }

    /**
     * LOADING shows nothing, SUCCESS uses the success colour and every other status uses the error
     * colour.
     */
    private void showCurrentBarcodeFeedback(final ConfigResult status) {
        if (status != ConfigResult.LOADING) {
            if (status == ConfigResult.SUCCESS) {
                showScannedBarcodeStatus(getResources().getString(status.getShortMsgId()), status.getTimeoutMillis(),
                        getResources().getColor(ColorRes.SUCCESS));
            } else {
                showScannedBarcodeStatus(getResources().getString(status.getShortMsgId()), status.getTimeoutMillis(),
                        getResources().getColor(ColorRes.ERROR));
            }
        }
    }

    /**
     * The banner fades from opaque to transparent over the duration and is then set to GONE. The
     * earlier hide callback is removed so it cannot hide this newer banner early.
     */
    private void showScannedBarcodeStatus(final String text, final long duration, final int background) {
        scanningStatusView.setBackgroundColor(background);
        scanningStatusTextView.setText(text);
        setVerticalStatusText(text);
        scanningStatusView.setVisibility(View.VISIBLE);

        final AlphaAnimation fadeAnimation = getFadeAnimation(duration, 1.0f, 0.0f);
        scanningStatusView.startAnimation(fadeAnimation);

        if (hideStatusRunnable != null) {
            scanningStatusView.removeCallbacks(hideStatusRunnable);
        }
        hideStatusRunnable = new Runnable() {
            @Override
            public void run() {
                scanningStatusView.setVisibility(View.GONE);
            }
        };
        scanningStatusView.postDelayed(hideStatusRunnable, duration);
    }

    /**
     * Text and time are recorded only for statuses that pass the repeat check, and they feed the
     * next check.
     */
    protected void updateStatus(final ConfigResult status, final String text) {
        LOGGER.debug("new status received {}", status);

        if (isStatusForThisBarcodeAlreadyUpdated(status, text)) {
            return;
        }

        lastText = text;
        lastStatusUpdateTime = System.currentTimeMillis();

        updateStatus(status);
    }

    /**
     * Work is posted with runOnUiThread, so this may be called from any thread. The camera is shut
     * before kickoff launches once the controller reports the session finished.
     */
    void updateStatus(final ConfigResult status) {
        LOGGER.debug("updating status {}", status);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUiBasedOnSessionStatus();
                showCurrentBarcodeFeedback(status);
                updateScanningProgress();
                if (getController().isSessionFinished()) {
                    shutdownCameraAndImager();
                    getController().launchKickoff(BaseScannerActivity.this);
                }
            }
        });
    }

    /**
     * This only hides the before-scan view; nothing here shows it again.
     */
    private void updateUiBasedOnSessionStatus() {
        if (!getController().isSessionFinished() && getController().hasSessionData()) {
            hideBeforeScanningView();
        }
    }

    protected void shutdownCameraAndImager() {
        closeConnectionToCamera();
    }

    /**
     * As in goBack, the activity finishes before the session is released.
     */
    @Override
    public void startKickoffScreen() {
        super.startKickoffScreen();
        finish();

        getController().releaseSession();
    }

    protected abstract BaseScanController getController();

    protected abstract void closeConnectionToCamera();
}
