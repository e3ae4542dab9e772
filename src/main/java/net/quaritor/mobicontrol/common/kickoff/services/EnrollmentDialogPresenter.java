/*
 * Drives the enrollment form screen inside a BaseEnrollmentActivity. start must run first: it
 * stores the activity, gets an EnrollmentFormController from the factory, binds the views, and
 * restores the saved ID, auto-enroll flag and bundle state. Input arrives from the ID field, an
 * intent extra, or a hidden 1x1 transparent field whose ScannerInputWatcher reports to this
 * presenter as its ScannerListener. The form controller validates and submits. ValidationCallback
 * instances relay results back, switching between the ID field and the username/password fields
 * and tracking the progress dialog. That state goes through saveState and restoreState. Scanning
 * and scan results go to the Mobiscan main activity when MobiscanSettings defines one.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.kickoff.LauncherHelper;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageListener;
import app.netinfo.ConnectivityState;
import app.permission.PermissionRequestCode;
import app.permission.PermissionRequestHandler;
import app.util2.Preconditions2;
import app.util2.StringUtils;
import app.util2.ValidationUtils;

import enrollment2.DrawableIds;
import enrollment2.EnrollmentCallbacks;
import enrollment2.EnrollmentFormController;
import enrollment2.EnrollmentFormFactory;
import enrollment2.EnrollmentModel;
import enrollment2.EnrollmentPresenter;
import enrollment2.StringIds;
import enrollment2.ViewIds;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mobiscan.MobiscanSettings;

import net.quaritor.mobicontrol.ui.eventlog.EventLogActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.core.content.res.ResourcesCompat;

import scanner.ScannerInputWatcher;
import scanner.ScannerListener;

@MessageListener
public class EnrollmentDialogPresenter implements EnrollmentPresenter, ScannerListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnrollmentDialogPresenter.class);
    private static final String EMPTY_STRING = "";
    /**
     * An enrollment ID equal to this, ignoring case, opens the event log instead of enrolling.
     */
    private static final String EVENT_LOG_LABEL = "EVENT_LOG";
    /**
     * Compared with the default display height in pixels: a height of 320 counts as small, 321
     * does not.
     */
    private static final int SMALL_SCREEN_HEIGHT = 320;
    private static final int MAX_INPUT_LENGTH = 500;
    /**
     * Intent extra key carrying a scanned value to the Mobiscan activity in showStatus.
     */
    private static final String SCANNER_DATA_EXTRA = "SCANNER_DATA";
    private final MobiscanSettings mobiscanSettings;
    private final PermissionRequestHandler permissionManager;
    private final MessageBus broadcaster;
    private final Context context;
    private final EnrollmentFormFactory controllerFactory;
    private final ConnectivityState networkInfo;
    private EnrollmentCallbacks validationCallback;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout enrollmentIdLayout;
    private EditText hiddenInput;
    private EditText enrollmentIdInput;
    private Button enrollButton;
    private View scanningIndicator;
    private View scanButton;
    private View cancelButton;
    /**
     * True while the username and password fields replace the ID field; isEnrolling returns it and
     * saveState persists it.
     */
    private boolean additionalInfoVisible;
    private BaseEnrollmentActivity parentActivity;
    private EnrollmentFormController enrollmentController;
    private Activity permissionActivity;
    /**
     * Mirrors whether the progress dialog is showing, so saveState can record it and restoreState
     * can show it again.
     */
    private boolean progressDialogVisible;
    /**
     * A single watcher bound to this presenter; setupHiddenInput removes it before adding it, so
     * repeated calls leave exactly one registration.
     */
    private final ScannerInputWatcher scannerInputWatcher = new ScannerInputWatcher(this);

    @Inject
    public EnrollmentDialogPresenter(Context context, EnrollmentFormFactory controllerFactory,
                                     MessageBus broadcaster, MobiscanSettings mobiscanSettings,
                                     PermissionRequestHandler permissionManager, ConnectivityState networkInfo) {
        this.context = context;
        this.broadcaster = broadcaster;
        this.mobiscanSettings = mobiscanSettings;
        this.permissionManager = permissionManager;
        this.controllerFactory = controllerFactory;
        this.networkInfo = networkInfo;
    }

    private Intent createEventLogIntent() {
        Intent intent = new Intent(context, EventLogActivity.class);
        // The injected context may not be an Activity, and starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());

        return intent;
    }

    private void setupHiddenInput() {
        // The field is sized 1x1 with a transparent text colour and background so it stays
        // focusable yet unseen. Keystroke-style scanner input then lands here and reaches
        // scannerInputWatcher.
        hiddenInput.setHeight(1);
        hiddenInput.setWidth(1);
        hiddenInput.setTextColor(0x00000000); // make transparent
        hiddenInput.setBackgroundColor(0x00000000);
        hiddenInput.setFocusable(true);
        hiddenInput.setFocusableInTouchMode(true);

        // add the text listener
        hiddenInput.removeTextChangedListener(scannerInputWatcher);
        hiddenInput.addTextChangedListener(scannerInputWatcher);

        hiddenInput.requestFocus();
    }

    /**
     * Every lookup goes through parentActivity, so it must be set first. start does that before
     * calling this.
     */
    private void initViews() {
        LOGGER.debug("start .");

        // text
        enrollmentIdLayout = (TextInputLayout) parentActivity.findViewById(ViewIds.viewContainer);
        usernameLayout = (TextInputLayout) parentActivity.findViewById(ViewIds.viewTitle);
        passwordLayout = (TextInputLayout) parentActivity.findViewById(ViewIds.viewButton);
        if (enrollmentIdLayout.getEditText() != null) {
            enrollmentIdInput = enrollmentIdLayout.getEditText();
        }

        // buttons
        enrollButton = (Button) parentActivity.findViewById(ViewIds.viewRoot);
        scanButton = parentActivity.findViewById(ViewIds.viewIcon);
        cancelButton = parentActivity.findViewById(ViewIds.viewLabel);
        scanningIndicator = parentActivity.findViewById(ViewIds.viewDivider);

        // The keyboard's action key becomes Go, and its events go to an ImeDoneListener that is
        // given the enroll button.
        enrollmentIdInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        enrollmentIdInput.setOnEditorActionListener(new ImeDoneListener(parentActivity, enrollButton));

        // LengthFilter truncates input past 500 characters, including pasted text.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_INPUT_LENGTH);
        enrollmentIdInput.setFilters(filters);

        // buttons
        enrollButton.setVisibility(View.VISIBLE);
        scanningIndicator.setVisibility(View.GONE);

        if (mobiscanSettings.isMainActivityDefined()) {
            setViewVisibility(scanButton, View.VISIBLE);
        } else {
            // INVISIBLE keeps the scan button's layout space, unlike GONE.
            setViewVisibility(scanButton, View.INVISIBLE);
        }

        // hidden input receiving the scanner data
        hiddenInput = (EditText)
                parentActivity.findViewById(ViewIds.viewDialog);
        setupHiddenInput();

        // logo
        ImageView logoImage = parentActivity.findViewById(ViewIds.viewHeader);

        Drawable logo = ResourcesCompat.getDrawable(parentActivity.getResources(),
                DrawableIds.drawableSpinner, parentActivity.getTheme());
        logoImage.setImageDrawable(logo);

        LOGGER.debug("end.");
    }

    private boolean isSmallScreen() {
        // Display height is in pixels for the current orientation, so a rotation can change the
        // result.
        boolean isSmall = this.parentActivity.getWindowManager().getDefaultDisplay().getHeight() <= SMALL_SCREEN_HEIGHT;
        LOGGER.debug("Small screen: {}", isSmall);
        return isSmall;
    }

    private void clearInputs() {
        hiddenInput.setText(EMPTY_STRING);
        enrollmentIdInput.setText(EMPTY_STRING);
    }

    private void disableEnrollButton() {
        LOGGER.debug("disabling enroll button");
        enrollButton.setEnabled(false);
    }

    private void enableEnrollButton() {
        LOGGER.debug("enabling enroll button");
        enrollButton.setEnabled(true);
    }

    /**
     * getEnrollmentId trims first, so " event_log " also opens the event log. Any other ID goes to
     * cancelEnrollment, which hides the keyboard and, when the network is up, submits the
     * enrollment.
     */
    private void onEnrollClick(View view) {
        if (EVENT_LOG_LABEL.equalsIgnoreCase(getEnrollmentId())) {
            context.startActivity(createEventLogIntent());
        } else {
            cancelEnrollment();
        }
    }

    private void onCancelClick(View view) {
        enrollmentController.onNavigateBack();
    }

    private void onScanClick(View view) {
        showPrivacy();
    }

    /**
     * The scan button is restored only on small screens, because only there does onScanningStarted
     * set it to GONE.
     */
    private void updateScanningVisibility() {
        scanningIndicator.setVisibility(View.GONE);
        if (isSmallScreen() && mobiscanSettings.isMainActivityDefined()) {
            setViewVisibility(scanButton, View.VISIBLE);
        }
    }

    private void showInputError(String error) {
        // A null error clears the field's error message; cancelEnrollment relies on this before
        // submitting.
        enrollmentIdLayout.setError(error);
    }

    /**
     * Only a true value changes state; false leaves the progressDialogVisible field as it is.
     */
    private void showProgressIfNeeded(boolean progressDialogVisible) {
        if (progressDialogVisible) {
            parentActivity.showProgressDialog();
            this.progressDialogVisible = true;
        }
    }

    private void restoreAutoEnroll() {
        enrollmentController.setAutoEnroll(enrollmentController.consumeAutoEnrollFlag());
    }

    private void restoreEnrollmentId() {
        // With no stored ID, the field is emptied.
        enrollmentIdInput.setText(enrollmentController.getStoredEnrollmentId().or(EMPTY_STRING));
    }

    WeakReference<BaseEnrollmentActivity> getParentWeakReference() {
        // Each call returns a new weak reference, so holders do not keep the activity alive.
        return new WeakReference<>(parentActivity);
    }

    void cancelEnrollment2() {
        enrollmentController.onInvalidInput();
    }

    /**
     * Must be called before any other method, since it sets parentActivity, enrollmentController,
     * the views and validationCallback. Stored values are restored before the bundle state. Click
     * listeners attach after the views exist. The intent extra is read last, so its ID and
     * auto-enroll flag are applied after the stored ones.
     */
    public void start(BaseEnrollmentActivity activity, Bundle savedInstanceState, EnrollmentCallbacks view) {
        LOGGER.debug("start.");
        // parent activity
        Preconditions2.checkNotNullWithMessage(activity, "parent parameter can't be null.");

        parentActivity = activity;
        enrollmentController = controllerFactory.createEnrollmentForm(this);

        initViews();

        restoreAutoEnroll();
        restoreEnrollmentId();
        restoreState(savedInstanceState);

        validationCallback = view;
        enrollButton.setOnClickListener(this::onEnrollClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        scanButton.setOnClickListener(this::onScanClick);
        readEnrollmentIdExtra(activity);
        LOGGER.debug("end.");
    }

    void saveState(Bundle savedState) {
        // Keys must match those read in restoreState.
        savedState.putBoolean("isAdditionalInfoVisible", isEnrolling());
        savedState.putBoolean("isProgressDialogVisible", progressDialogVisible);
    }

    void refreshUi() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so callers on any
        // thread can use it.
        parentActivity.runOnUiThread(() -> updateScanningVisibility());
    }

    /**
     * Only a non-empty ID is applied; it is saved to the controller and auto-enroll is switched
     * on.
     */
    void applyEnrollmentIdFromIntent(String enrollmentId) {
        if (StringUtils.isNotEmpty(enrollmentId)) {
            LOGGER.debug("Setting enrollment id from intent: {}", enrollmentId);
            enrollmentController.saveEnrollmentIdInput(enrollmentId);
            enrollmentController.setAutoEnroll(true);
        }
    }

    public void setPermissionActivity(Activity activity) {
        this.permissionActivity = activity;
    }

    /**
     * When true, the ID field is hidden, username and password are shown, and the button reads
     * stringNext. When false, the reverse holds and the button reads stringBack. Either way,
     * refreshView then re-enables the enroll button.
     */
    void setAdditionalInfoVisible(boolean isVisible) {
        LOGGER.debug("start.");
        additionalInfoVisible = isVisible;

        enrollmentIdLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        usernameLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        passwordLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        enrollButton.setText(isVisible ? StringIds.stringNext : StringIds.stringBack);
        LOGGER.debug("end.");

        refreshView();
    }

    void setEnrollButton(Button enrollButton) {
        this.enrollButton = enrollButton;
    }

    /**
     * An intent without extras, or without the ENROLLMENT_ID key, changes nothing.
     */
    void readEnrollmentIdExtra(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            String enrollmentIdExtra = extras.getString("net.quaritor.mobicontrol.ENROLLMENT_ID");
            applyEnrollmentIdFromIntent(enrollmentIdExtra);
        }
    }

    @Override
    public String getTitle() {
        EditText text = passwordLayout.getEditText();
        if (text != null && isEnrolling()) {
            return text.getText().toString();
        }

        return EMPTY_STRING;
    }

    void showError2(String msg) {
        parentActivity.runOnUiThread(() -> showInputError(msg));
    }

    @Override
    public String getMessage() {
        EditText text = usernameLayout.getEditText();
        if (text != null && isEnrolling()) {
            return text.getText().toString();
        }
        return EMPTY_STRING;
    }

    void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    void setParentActivity(BaseEnrollmentActivity activity) {
        this.parentActivity = activity;
    }

    @Override
    public String getEnrollmentId() {
        return enrollmentIdInput.getText().toString().trim();
    }

    @Override
    public void startEnrollment() {
        parentActivity.runOnUiThread(() -> clearInputs());
    }

    @Override
    public EnrollmentFormController getModel() {
        return enrollmentController;
    }

    /**
     * A null bundle on first launch yields false for both keys, so the ID field is shown and no
     * progress dialog appears.
     */
    void restoreState(Bundle savedInstanceState) {
        LOGGER.debug("start .");
        setAdditionalInfoVisible(savedInstanceState != null && savedInstanceState.getBoolean("isAdditionalInfoVisible"));
        showProgressIfNeeded(savedInstanceState != null && savedInstanceState.getBoolean("isProgressDialogVisible"));
        LOGGER.debug("end.");
    }

    /**
     * Steps run in order: refresh the scanning views, then hide the keyboard. If
     * handleToggleCommand returns true, System.exit(0) ends the process. Otherwise, with a network
     * the error is cleared and the enrollment is submitted asynchronously; without one the retry
     * message is shown.
     */
    @Override
    public void cancelEnrollment() {
        refreshUi();
        retryEnrollment();

        if (enrollmentController.handleToggleCommand()) {
            System.exit(0);
        } else if (networkInfo.isNetworkAvailable()) {
            showError2(null);
            startEnrollmentController();
        } else {
            showError2(context.getString(StringIds.stringRetryAction));
        }
    }

    void startEnrollmentController() {
        enrollmentController.submitEnrollmentAsync();
    }

    @Override
    public void retryEnrollment() {
        // Hides the soft keyboard using the decor view's window token; flag 0 applies no
        // conditions.
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parentActivity.getWindow().getDecorView().getWindowToken(), 0);
    }

    boolean validateEnrollmentId(String enrollmentId) {
        return enrollmentController.validatePin(enrollmentId);
    }

    @Override
    public void finishEnrollment() {
        parentActivity.finish();
    }

    @Override
    public void showHelp() {
        parentActivity.runOnUiThread(() -> disableEnrollButton());
    }

    @Override
    public void showPrivacy() {
        if (mobiscanSettings.isMainActivityDefined()) {
            Intent mobiscanIntent = new Intent(context, mobiscanSettings.getMainActivityClass());
            mobiscanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mobiscanIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mobiscanIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mobiscanIntent.setPackage(context.getPackageName());
            context.startActivity(mobiscanIntent);

            finishEnrollment();
            broadcaster.sendMessage(Message2.create("net.quaritor.mobiscan.LAUNCHED"));
        } else {
            LOGGER.error("Mobiscan Main activity wasn't defined.");
        }
    }

    @Override
    public EnrollmentCallbacks getView() {
        return new ValidationCallback();
    }

    @Override
    public void refreshView() {
        parentActivity.runOnUiThread(() -> enableEnrollButton());
    }

    @Override
    public void dismissDialog() {
        if (isEnrolling()) {
            setAdditionalInfoVisible(false);

            String enrollmentId = enrollmentIdInput.getText().toString().trim();
            enrollmentIdInput.setText(ValidationUtils.normalize(enrollmentId));
        } else if (LauncherHelper.shouldSkipPin(parentActivity)) {
            parentActivity.finish();
        }
    }

    @Override
    public void onResume() {
        LOGGER.debug("resume enrollment dialog.");
        // The stored ID is reloaded and the hidden field refocused before the controller is told
        // to unregister.
        restoreEnrollmentId();
        setupHiddenInput();
        enrollmentController.unregister();
    }

    @Override
    public void onScanningStarted() {
        LOGGER.debug("Start Scanning");
        scanningIndicator.setVisibility(View.VISIBLE);
        // On small screens the scan button is removed from the layout while scanning;
        // updateScanningVisibility brings it back.
        if (isSmallScreen()) {
            setViewVisibility(scanButton, View.GONE);
        }
    }

    @Override
    public void showError(String error) {
        // Writes the text into the hidden scanner field, not the error layout, and the change also
        // reaches scannerInputWatcher.
        hiddenInput.setText(error);
    }

    @Override
    public void processScannerInput(String data) {
        // The form controller decides validity; only an invalid scan shows the stringSkip error,
        // after the scanning views are refreshed.
        boolean isValid = enrollmentController.handleScannedData(data);
        refreshUi();

        if (!isValid) {
            showError2(context.getString(StringIds.stringSkip));
        }
    }

    @Override
    public void clearState() {
        // Requests CAMERA through permissionActivity, which setPermissionActivity must have set
        // beforehand.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);

        permissionManager.requestPermissions(permissionActivity, permissionList, PermissionRequestCode.REQUEST_SINGLE_PERMISSION);
    }

    @Override
    public void showStatus(String scannedValue) {
        Intent mobiscanIntent = new Intent(context,
                mobiscanSettings.getMainActivityClass());
        mobiscanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mobiscanIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mobiscanIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mobiscanIntent.setPackage(context.getPackageName());
        mobiscanIntent.putExtra(SCANNER_DATA_EXTRA, scannedValue);
        context.startActivity(mobiscanIntent);
    }

    @Override
    public boolean isEnrolling() {
        return additionalInfoVisible;
    }

    @Override
    public boolean isProvisioned() {
        return permissionManager.isGranted(Manifest.permission.CAMERA);
    }

    class ValidationCallback implements EnrollmentCallbacks {
        @Override
        public void onResult(boolean success, EnrollmentModel enrollmentModel) {
            if (!success) {
                if (enrollmentModel.isHostNameValid() && !isEnrolling()) {
                    setAdditionalInfoVisible(true);
                } else {
                    showError2(context.getString(StringIds.stringPrivacy));
                }
            }

            refreshView();
        }

        @Override
        public void onStartValidateUrl() {
            refreshUi();
            parentActivity.showProgressDialog();
            // The flag is set alongside the dialog so saveState records it.
            progressDialogVisible = true;
        }

        @Override
        public void onEndValidateUrl() {
            parentActivity.dismissProgressDialog();
            progressDialogVisible = false;
        }

        @Override
        public void onValidationComplete() {
            parentActivity.finish();
        }

        @Override
        public void onValidationError(String error) {
            showError2(error);
            refreshView();
        }

        @Override
        public void setupAndStartEnrollment(EnrollmentModel enrollmentModel) {
            validationCallback.setupAndStartEnrollment(enrollmentModel);
            retryEnrollment();
        }
    }
}
