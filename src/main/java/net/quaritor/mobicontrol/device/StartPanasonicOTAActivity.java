/*
 * Activity that starts a device-model-specific update activity with an update file path and
 * publishes a message when the update reports failure. onCreate injects the message bus and reads
 * the update_file_key extra. broadCastIntent then chooses the target component from the device
 * model, adds the path under the updatefile extra and starts the target for a result.
 * onActivityResult maps non-OK result codes through the failure-type enum to text, publishes the
 * text as an OTA_RESULT message and finishes. When the intent is missing or the target cannot be
 * resolved, the activity only logs and finishes, and no message is sent.
 */
package net.quaritor.mobicontrol.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import app.util2.DeviceInfo2;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class StartPanasonicOTAActivity extends Activity {
    /**
     * The same constant is passed to startActivityForResult and checked in onActivityResult.
     */
    public static final int REQUEST_OTA_UPDATE = 1;

    // FZ-A2A and FZ-B2D models
    private static final String MODEL_FZA2 = "FZ-A2A";
    private static final String MODEL_FZB2 = "FZ-B2D";

    /**
     * Extra key under which the target update activity receives the file path.
     */
    private static final String UPDATE_FILE = "updatefile";

    // FZ-X1 and FZ-N1 update activity
    private static final String MODEL_FZX1 = "FZ-X1";
    private static final String UPDATE_INTENT_ACTION_FZX1N1 = "com.panasonic.mobile.settings.settingsupdate.SoftwareUpdateStartNoDialog";
    /**
     * This constant is passed to setClassName as the package name, and the matching ACTION
     * constant is passed as the class name.
     */
    private static final String UPDATE_INTENT_CLASS_FZX1N1 = "com.panasonic.mobile.settings.settingsupdate";

    private static final String MODEL_FZN1 = "FZ-N1";

    // FZ-A2A and FZ-B2D update activity
    private static final String UPDATE_INTENT_CLASS_FZA2FZB2 = "com.panasonic.avc.toughbook.android.updatesupport";
    /**
     * As with the other model pair, the CLASS constant is the package and the ACTION constant is
     * the class given to setClassName.
     */
    private static final String UPDATE_INTENT_ACTION_FZA2FZB2 = "com.panasonic.avc.toughbook.android.updatesupport.UpdateSupportActivity";

    private static final Logger LOGGER = LoggerFactory.getLogger(StartPanasonicOTAActivity.class);

    @Inject
    private MessageBus messageBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Members are injected before any path that uses messageBus.
        InjectorAccess.getInjector().injectMembers(this);
        if (getIntent() == null) {
            LOGGER.error("Bad intent");
            finish();
            return;
        }
        // The path arrives under update_file_key and is forwarded under the updatefile extra.
        String destFilePath = getIntent().getStringExtra("update_file_key");
        broadCastIntent(destFilePath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-success result for this request is mapped through the enum and published.
        // Codes outside the enum become UNKNOWN.
        if (requestCode == REQUEST_OTA_UPDATE && resultCode != RESULT_OK) {
            // For example, result code 0 (RESULT_CANCELED) is not in the enum, so it becomes
            // UNKNOWN and is published with the default "not Defined" text. Code 7 becomes
            // NO_VALID_UPDATE_FILE.
            PanasonicOtaFailureType panasonicOTAFailureType = getFailureType(resultCode);
            String errorMessage = getOtaFailureMessage(panasonicOTAFailureType);
            sendOTAFailurMessage(errorMessage);
        }
        // The activity finishes after every result for any request, including RESULT_OK.
        finish();
    }

    private static String getOtaFailureMessage(PanasonicOtaFailureType panasonicOTAFailureType) {
        switch (panasonicOTAFailureType) {
            case ALREADY_EXECUTING_SOFTWARE_UPDATE:
                return "Already executing software update";
            case NO_VALID_UPDATE_FILE:
                return "No valid update file";
            case TWO_OR_MORE_UPDATE_FILE:
                return "Two or more update files";
            case NOT_ENOUGH_BATTERY_LEVEL:
                return "Not enough battery level";
            case FAILED_TO_MOVE_FILES:
                return "Failed to move files";
            default:
                return "Panasonic OTA error but not Defined";
        }
    }

    private void sendOTAFailurMessage(String errorMessage) {
        MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString("OTA_FAILURE_MESSAGE", errorMessage);
        Message2 message = new Message2("net.quaritor.mobicontrol.OTA_RESULT", "", messageBundle);
        // This uses publish rather than post, under a different message name from the other OTA
        // activity, so subscribers must listen for OTA_RESULT.
        messageBus.publish(message);
    }

    private void broadCastIntent(String destFilePath) {
        final Intent intent = new Intent();
        // The model is compared case-insensitively with each constant. A null model matches
        // nothing, because equalsIgnoreCase returns false for null.
        if (MODEL_FZX1.equalsIgnoreCase(DeviceInfo2.getModel()) || MODEL_FZN1.equalsIgnoreCase(DeviceInfo2.getModel())) {
            intent.setClassName(UPDATE_INTENT_CLASS_FZX1N1, UPDATE_INTENT_ACTION_FZX1N1);
        } else if (MODEL_FZA2.equalsIgnoreCase(DeviceInfo2.getModel())
                || MODEL_FZB2.equalsIgnoreCase(DeviceInfo2.getModel())) {
            intent.setClassName(UPDATE_INTENT_CLASS_FZA2FZB2, UPDATE_INTENT_ACTION_FZA2FZB2);
        } else {
            LOGGER.error("Device is not compatible");
            finish();
        }

        // SINGLE_TOP stops a second copy of the target from being created if it is already at the
        // top of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(UPDATE_FILE, destFilePath);
        // If the chosen component is not installed, resolveActivity returns null, and the activity
        // logs and finishes without starting anything or publishing a failure.
        if (intent.resolveActivity(getPackageManager()) == null) {
            LOGGER.error("OTA Support activity not found");
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_OTA_UPDATE);
    }

    private static PanasonicOtaFailureType getFailureType(int resultCode) {
        return PanasonicOtaFailureType.from(resultCode);
    }

    private enum PanasonicOtaFailureType {
        UNKNOWN(-1),
        ALREADY_EXECUTING_SOFTWARE_UPDATE(5),
        NO_VALID_UPDATE_FILE(7),
        TWO_OR_MORE_UPDATE_FILE(8),
        NOT_ENOUGH_BATTERY_LEVEL(9),
        FAILED_TO_MOVE_FILES(10);

        private int code;

        PanasonicOtaFailureType(final int code) {
            this.code = code;
        }

        /**
         * Returns the constant whose code equals the argument; the codes are distinct. Values in
         * the gaps, such as 6, fall back to UNKNOWN.
         */
        public static PanasonicOtaFailureType from(int code) {
            for (PanasonicOtaFailureType panasonicOTAFailureCode : PanasonicOtaFailureType.values()) {
                if (panasonicOTAFailureCode.getCode() == code) {
                    return panasonicOTAFailureCode;
                }
            }
            return UNKNOWN;
        }

        public int getCode() {
            return code;
        }
    }
}
