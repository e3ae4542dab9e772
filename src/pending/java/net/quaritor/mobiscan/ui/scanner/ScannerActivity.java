/*
 * Runs a barcode scanning screen that takes codes as text in a tiny hidden input field, whether
 * typed by a key-emulating hardware scanner or written there by the injected controller's
 * scan-result callback. A ScannerInputWatcher on that field calls processScannerInput, which
 * clears the field, asks the controller to classify the text and either tries enrollment or
 * updates the status. Hardware scan keys are recognised in onKeyDown and onKeyUp from pairs of key
 * code and scan code. The camera and switch buttons hand over to the controller's camera and close
 * this screen, while lifecycle callbacks pause, reset, restore or stop the controller's session in
 * a fixed order.
 */
package net.quaritor.mobiscan.ui.scanner;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import barcode.BarcodeHandler;

import com.google.inject.Inject;

import config.ConfigResult;

import app.dialog.IconType;

import enrollment2.DrawableIds;
import enrollment2.StringIds;

import net.quaritor.mobicontrol.ui.AlertDialogContentBuilder;
import net.quaritor.mobicontrol.ui.core.dialog.SafeProgressDialog;
import net.quaritor.mobicontrol.ui.eventlog.EventLogActivity;
import net.quaritor.mobiscan.ui.BaseScannerActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.scan.BarcodeScanController;
import app.scan.BaseScanController;

import scanner.ScannerInputWatcher;
import scanner.ScannerListener;

import scannerres.LayoutIds;
import scannerres.StringResIds;
import scannerres.ViewIds;

import scanning.ScanMode;

import app.util2.StringUtils;

public class ScannerActivity extends BaseScannerActivity implements ScannerListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScannerActivity.class);

    /**
     * Intent extra with scanner text to process at start-up; processScannerDataIfIntetHasIt reads
     * it and then overwrites it with an empty string.
     */
    public static final String SCANER_DATA = "SCANER_DATA";

    private View processingStatusView;
    private SafeProgressDialog progressDialog;
    /**
     * A 1x1 invisible field that gathers scanned text; every path that delivers a code ends by
     * setting or clearing its text.
     */
    private EditText editText;

    @Inject
    private BarcodeScanController controller;

    /**
     * These key codes trigger a scan only when paired with one specific scan code, as the key-code
     * matcher below checks.
     */
    private static final int KEYCODE_CASIO_DT_X400_CENTER_SCAN = 1010;
    private static final int KEYCODE_CASIO_DT_X400_RIGHT_SCAN = 1011;
    private static final int KEYCODE_CASIO_DT_X400_LEFT_SCAN = 1012;
    private static final int KEYCODE_CASIO_DT_X400_BACK_SCAN = 1013;

    private static final int KEYCODE_CASIO_IT_G400_RIGHT_SCAN = 277;
    private static final int KEYCODE_CASIO_IT_G400_LEFT_SCAN = 278;

    private ToggleButton btnSwitch;

    /**
     * Posted to the UI thread so it can be called from any thread; if the watcher passes on the
     * resulting empty text, processScannerInput ignores it as blank.
     */
    private void cleanInputField() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setText("");
            }
        });
    }

    @Override
    protected void closeConnectionToCamera() {
        // Reads the first id before stopping the scan; onStop and onKeyUp make the same
        // readFirstId call.
        controller.readFirstId();
        controller.stopScan();
    }

    @Override
    protected BaseScanController getController() {
        return controller;
    }

    @Override
    public Dialog getProgressDialog() {
        return progressDialog;
    }

    private void hideProcessingMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processingStatusView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs setContentView to have run and the controller to be attached, since it looks up views
     * and queries isHardwareReady. The screen starts in its before-scan state with the scanning
     * view hidden.
     */
    @Override
    public void initControls() {
        editText = (EditText) findViewById(ViewIds.inputField);
        initEditTextInputField();
        scanningStatusView = findViewById(ViewIds.scanningStatus);
        scanningStatusTextView = (TextView) findViewById(ViewIds.scanningStatusText);
        scanningStatusTextViewVertical = (TextView) findViewById(ViewIds.scanningStatusTextVertical);
        nextBarcode = (TextView) findViewById(ViewIds.nextBarcode);
        pendingBarcodes = (TextView) findViewById(ViewIds.pendingBarcodes);
        overallScanningStatus = (TextView) findViewById(ViewIds.overallScanningStatus);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

        switchButtonsView = findViewById(ViewIds.switchButtons);
        switchButtonsView.setVisibility(View.VISIBLE);

        final ImageView btnCamera = (ImageView) findViewById(ViewIds.cameraButton);
        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                ScannerActivity.this.startCamera();
            }
        });

        btnSwitch = (ToggleButton) findViewById(ViewIds.switchButton);
        btnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                ScannerActivity.this.startCamera();
            }
        });

        beforeScanView = findViewById(ViewIds.beforeScan);
        beforeScanView.setVisibility(View.VISIBLE);

        scanningView = findViewById(ViewIds.scanning);
        scanningView.setVisibility(View.GONE);

        // Without ready hardware, the switch buttons shown above are hidden again.
        if (!controller.isHardwareReady()) {
            switchButtonsView.setVisibility(View.GONE);
        }

        processingStatusView = findViewById(ViewIds.processingStatus);
        processingStatusView.setVisibility(View.GONE);
    }

    /**
     * Zero-size-like and transparent so it is not seen, yet focusable and focused so a scanner's
     * key input lands in it and reaches the watcher.
     */
    private void initEditTextInputField() {
        editText.setHeight(1);
        editText.setWidth(1);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.addTextChangedListener(new ScannerInputWatcher(this));
        editText.requestFocus();
    }

    private static boolean isCasioLeftScanKeyCode(final int keyCode) {
        return keyCode == KEYCODE_CASIO_IT_G400_LEFT_SCAN
                || keyCode == KEYCODE_CASIO_DT_X400_LEFT_SCAN;
    }

    private static boolean isCasioRightScanKeyCode(final int keyCode) {
        return keyCode == KEYCODE_CASIO_IT_G400_RIGHT_SCAN
                || keyCode == KEYCODE_CASIO_DT_X400_RIGHT_SCAN;
    }

    /**
     * The order matters: the layout must be set before initControls finds views, and the
     * controller must be attached before initControls checks hardware and before intent data is
     * processed.
     */
    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);

        setContentView(LayoutIds.scanner);

        LOGGER.debug("Call");
        progressDialog = SafeProgressDialog.create(this, getString(StringResIds.progressMessage));

        controller.attachActivity(this);
        controller.pauseScan();
        controller.resetScanner();

        initControls();
        // Runs after initControls because processing touches editText and the status views.
        processScannerDataIfIntetHasIt();

        // Scan results are written into the hidden field on the UI thread, so they take the same
        // watcher path as hardware-typed input.
        controller.handleScanResult(new BarcodeHandler() {

            @Override
            public void handle(final String text) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editText.setText(text);
                    }
                });
            }
        });
        controller.resetScanner();
    }

    @Override
    public void onDestroyInternal() {
        LOGGER.debug("Call");
        // The controller's onResume stops the hardware manager, which ends scanning here.
        controller.onResume();
        // openingEnrollmentScreen comes from the base class; the scanner is reset only when
        // leaving for enrollment.
        if (openingEnrollmentScreen) {
            controller.resetScanner();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final int scancode = event.getScanCode();

        LOGGER.debug("keyCode: {}, scancode: {}", keyCode, scancode);

        if (ScannerActivity.shouldScanOnKeyCode(keyCode, scancode)) {
            scan();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        super.onKeyLongPress(keyCode, event);

        // A long press of back opens a menu with a single event-log entry.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialogContentBuilder.createAlertDialogContentBuilder(this)
                    .setTitle(StringIds.menuTitle)
                    .setIcon(IconType.NONE)
                    .addListRow(DrawableIds.eventLogIcon, StringIds.eventLog, (di, i1) -> EventLogActivity.startActivity(this))
                    .show();

            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Key code 0 is KEYCODE_UNKNOWN; every such release is consumed, but only the listed scan
        // codes read the first id.
        if (keyCode != 0) {
            return super.onKeyUp(keyCode, event);
        } else {
            // scan codes of the hardware scan keys
            if (event.getScanCode() == 148 || event.getScanCode() == 87
                    || event.getScanCode() == 8) {
                controller.readFirstId();
            }
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Returns the controller to scanner mode whenever the screen is paused, including after
        // startCamera finishes it.
        controller.setScannerMode(ScanMode.SCANNER);
    }

    @Override
    protected void onResume() {
        // Relies on btnSwitch being bound in initControls during onCreateInternal. The session is
        // restored first, then paused and reset, so each return starts from an idle, reset scan
        // state.
        super.onResume();
        controller.restoreSession();
        btnSwitch.setChecked(false);
        controller.pauseScan();
        controller.resetScanner();
    }

    @Override
    public void onScanningStarted() {
        showProcessingMessage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOGGER.debug("Call");
        if (!openingEnrollmentScreen) {
            controller.readFirstId();
        }
    }

    @Override
    public void processScannerInput(final String text) {
        // Blank input, including the empty text left by cleanInputField, is ignored.
        if (!StringUtils.isBlank(text)) {
            cleanInputField();
            hideProcessingMessage();
            final ConfigResult cr = controller.getConfigResult(text);
            // An INVALID result is first tried as enrollment data, and INVALID is shown only if
            // that attempt returns false; any other result updates the status straight away.
            if (cr == ConfigResult.INVALID) {
                if (!tryToEnrollWithScannedText(text)) {
                    updateStatus(cr, text);
                }
            } else {
                updateStatus(cr, text);
            }
        }
    }

    /**
     * getStringExtra returns null only when the extra is absent; an empty value still restores the
     * session but is then ignored as blank.
     */
    private void processScannerDataIfIntetHasIt() {
        final String scannerData = getIntent().getStringExtra(ScannerActivity.SCANER_DATA);
        if (scannerData != null) {
            controller.restoreSession();
            processScannerInput(scannerData);
        }
        // Blanking the extra means a later call on the same intent reads an empty string, so the
        // passed text is processed at most once.
        getIntent().putExtra(SCANER_DATA, "");
    }

    private void scan() {
        controller.handleScanResult(new BarcodeHandler() {

            @Override
            public void handle(final String text) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editText.setText(text);
                    }
                });
            }
        });
    }

    private void showProcessingMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processingStatusView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hands over to the controller's camera and closes this screen; onPause then puts the
     * controller back in scanner mode.
     */
    public void startCamera() {
        controller.launchCamera(this);
        finish();
    }

    /**
     * Requires KEYCODE_UNKNOWN plus one of three scan codes, the same codes onKeyUp checks.
     */
    private static boolean shouldScanOnUnknownKeyCode(final int keyCode, final int scancode) {
        return keyCode == KeyEvent.KEYCODE_UNKNOWN && (scancode == 148
                || scancode == 87 || scancode == 8);
    }

    // Casio scan keys are recognized by their key code together with their scan code
    private static boolean shouldScanOnCasioKeyCode(final int keyCode, final int scancode) {
        // Example: key code 1012 with scan code 479 returns true, while 1012 with 478 returns
        // false.
        if (isCasioLeftScanKeyCode(keyCode)) {
            return scancode == 479;
        } else if (isCasioRightScanKeyCode(keyCode)) {
            return scancode == 478;
        } else if (keyCode == KEYCODE_CASIO_DT_X400_CENTER_SCAN) {
            return scancode == 482;
        } else if (keyCode == KEYCODE_CASIO_DT_X400_BACK_SCAN) {
            return scancode == 223;
        }

        return false;
    }

    private static boolean shouldScanOnKeyCode(final int keyCode, final int scancode) {
        return shouldScanOnUnknownKeyCode(keyCode, scancode) || shouldScanOnCasioKeyCode(keyCode, scancode);
    }

    @Override
    protected void setVerticalStatusText(final String statusText) {
    }

}
