/*
 * Activity that hands an OTA update file path to an external update activity and reports failures
 * on the message bus. onCreate injects the bus, reads the filePath extra and starts the external
 * activity for a result. If the intent is missing or the target cannot be resolved, it posts a
 * failure message and finishes. onActivityResult turns any non-OK result code into text through
 * OtaFailureType and finishes either way. Every failure is posted as an OTA_FAILURE message with
 * its text under OTA_FAILURE_MESSAGE.
 */
package net.quaritor.mobicontrol.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.InjectorAccess;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

public class CrossMatchOtaSupportActivity extends Activity {

    /**
     * The target's package and class are set explicitly, so only that component receives the path.
     */
    private static final String CROSSMATCH_PACKAGE_NAME = "com.crossmatch.android.ota";

    private static final String CROSSMATCH_CLASS_NAME = "com.crossmatch.android.ota.OtaAppActivity";

    private static final String EXTRA_CROSSMATCH_OTA_MESSAGE = "com.crossmatch.android.ota.MESSAGE";

    /**
     * onActivityResult examines only results that carry this request code.
     */
    private static final int OTA_UPDATE_REQUEST_CODE = 1;

    @Inject
    private MessageBus messageBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before any path that calls sendOtaFailureMessage, because that
        // method uses messageBus.
        InjectorAccess.getInjector().injectMembers(this);
        if (getIntent() == null) {
            String errorMessage = "CrossMatch OTA bundle value returning null";
            sendOtaFailureMessage(errorMessage);
            finish();
            return;
        }
        // If the filePath extra is missing, this yields null, and null is still forwarded as the
        // extra value.
        String filePath = getIntent().getStringExtra("filePath");
        sendCrossMatchOTAUpgradeIntent(filePath);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1, so UNKNOWN's code -1 is never matched by a result that reaches the
        // lookup. For example, a result of 0 (RESULT_CANCELED) matches no constant, becomes
        // UNKNOWN and is reported as "Unexpected behaviour". A result of 1 maps to
        // OTA_RESULT_CANCEL, which has no switch case, so it gets the same default text.
        if (requestCode == OTA_UPDATE_REQUEST_CODE && resultCode != RESULT_OK) {
            OtaFailureType otaFailureType = getFailureType(resultCode);
            String errorMessage = getOtaFailureMessage(otaFailureType);
            sendOtaFailureMessage(errorMessage);
        }

        finish();
    }

    private void sendCrossMatchOTAUpgradeIntent(String filePath) {
        Intent intent = new Intent();
        intent.setClassName(CROSSMATCH_PACKAGE_NAME, CROSSMATCH_CLASS_NAME);
        intent.putExtra(EXTRA_CROSSMATCH_OTA_MESSAGE, filePath);
        // resolveActivity returns null when the target package or class is not installed. Checking
        // first avoids the ActivityNotFoundException that startActivityForResult would throw.
        if (intent.resolveActivity(getPackageManager()) == null) {
            String errorMessage = "CrossMatch OTA activity not found";
            sendOtaFailureMessage(errorMessage);
            finish();
            return;
        }

        startActivityForResult(intent, OTA_UPDATE_REQUEST_CODE);
    }

    /**
     * UNKNOWN and OTA_RESULT_CANCEL have no case of their own and fall through to the default
     * text.
     */
    private static String getOtaFailureMessage(OtaFailureType otaFailureType) {
        switch (otaFailureType) {
            case OTA_SIGNATURE_FAILED:
                return "Package verification signature mismatch";
            case OTA_WRITE_FILE_ERROR:
                return "Could not write the CrossMatch OTA file";
            case OTA_PACKAGE_INSTALLED_FAILED:
                return "Package installation failed. Unable to invoke process";
            case OTA_BATTERY_LEVEL_LOW:
                return "Package update failed. Battery level too low. <20% remaining";
            default:
                return "Unexpected behaviour";
        }
    }

    private void sendOtaFailureMessage(String errorMessage) {
        MessageBundle messageBundle = new MessageBundle();
        messageBundle.putString("OTA_FAILURE_MESSAGE", errorMessage);
        // The second argument is an empty string; subscribers identify the failure by the message
        // name and read the text from the bundle.
        Message2 message = new Message2("net.quaritor.mobicontrol.crossmatch.OTA_FAILURE", "", messageBundle);
        messageBus.post(message);
    }

    private static OtaFailureType getFailureType(int resultCode) {
        return OtaFailureType.from(resultCode);
    }

    private enum OtaFailureType {
        UNKNOWN(-1),
        OTA_RESULT_CANCEL(1),
        OTA_SIGNATURE_FAILED(2),
        OTA_WRITE_FILE_ERROR(3),
        OTA_PACKAGE_INSTALLED_FAILED(4),
        OTA_BATTERY_LEVEL_LOW(5);

        private int code;

        OtaFailureType(final int code) {
            this.code = code;
        }

        /**
         * Linear search over values() that returns the first constant with a matching code. The
         * codes -1 and 1 to 5 are distinct, so at most one constant matches.
         */
        public static OtaFailureType from(int m_code) {
            for (OtaFailureType otaCode : OtaFailureType.values()) {

                if (otaCode.getCode() == m_code) {
                    return otaCode;
                }
            }
            return UNKNOWN;
        }

        public int getCode() {
            return code;
        }
    }
}
