/*
 * Activity that starts managed provisioning and reports its outcome back to the caller. onCreate
 * injects the ProvisioningController, then startProvisioning chooses a flow from the intent
 * extras. The controller launches that flow with REQUEST_PROVISIONING. When the result arrives,
 * onActivityResult asks the controller to interpret the result code and maps the answer to
 * RESULT_OK or RESULT_CANCELED before finishing.
 */
package net.quaritor.mobicontrol.afw;

import afw.amapi.ProvisioningController;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.google.inject.Inject;

import java.util.ArrayList;

import net.quaritor.mobicontrol.InjectorAccess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AfwProvisioningActivity extends Activity {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwProvisioningActivity.class);

    /**
     * Request code passed to every controller start call and matched in onActivityResult.
     */
    public static final int REQUEST_PROVISIONING = 1;

    /**
     * Field-injected in onCreate; it stays null until injectMembers runs.
     */
    @Inject
    private ProvisioningController provisionService;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For any other request code no result is set, but the activity still finishes below.
        if (requestCode == REQUEST_PROVISIONING) {
            boolean isOk = provisionService.handleResult(resultCode);

            LOGGER.debug("Result code is: {}", resultCode);

            setResult(isOk ? RESULT_OK : RESULT_CANCELED);
        }

        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must happen before startProvisioning, which calls provisionService.
        InjectorAccess.getInjector().injectMembers(this);


        startProvisioning(getIntent());
    }

    /**
     * Chooses the provisioning flow (work profile, settings from setup, COMP or device owner)
     * from the intent extras.
     */
    protected void startProvisioning(final Intent intent) {
        String enrollmentId = intent.getStringExtra("enrollmentId");

        // Branch order matters: when "provisionWorkProfile" is 1 and both enrollmentId and
        // settingsFromMcSetupKeys are present, this work profile flow wins.
        boolean isProvisionWorkProfileRequest = intent.getIntExtra("provisionWorkProfile", 0) == 1 &&
                intent.hasExtra("enrollmentId");

        boolean isStartFromMcSetupRequest = intent.getIntExtra("provisionWorkProfile", 0) == 1 &&
                intent.hasExtra("settingsFromMcSetupKeys");

        // True only when enrollmentId is present and "provisionWorkProfile" is not 1. For example,
        // a value of 0 with an enrollment id starts the COMP flow.
        boolean isProvisionCompRequest = !isProvisionWorkProfileRequest &&
                intent.hasExtra("enrollmentId");

        if (isProvisionWorkProfileRequest) {
            LOGGER.debug("Provisioning WP with enrollment id {}", enrollmentId);
            provisionService.startFromString(this, REQUEST_PROVISIONING, enrollmentId);
        } else if (isStartFromMcSetupRequest) {
            PersistableBundle bundle = retrieveSettingsFromMcSetup(intent);
            LOGGER.debug("Provisioning WP with device class {}", bundle.getString("Device.DeviceClass"));

            provisionService.start(this, REQUEST_PROVISIONING, bundle);
        } else if (isProvisionCompRequest) {
            LOGGER.debug("Provisioning Comp with enrollment id {}", enrollmentId);
            provisionService.startUnsupported(this, REQUEST_PROVISIONING, enrollmentId);
        } else {
            // This branch is reached only when the enrollmentId extra is absent, so enrollmentId
            // here is null.
            LOGGER.debug("Provisioning DO with enrollment id {}", enrollmentId);
            provisionService.startFromString(this, REQUEST_PROVISIONING, enrollmentId);
        }
    }

    /**
     * Builds a bundle with the key list stored as a String array under "settingsFromMcSetupKeys",
     * and with each listed key mapped to the intent's string extra of that name.
     */
    private static PersistableBundle retrieveSettingsFromMcSetup(Intent intent) {
        PersistableBundle settingsFromMcSetup = new PersistableBundle();

        ArrayList<String> keys = intent.getStringArrayListExtra("settingsFromMcSetupKeys");
        settingsFromMcSetup.putStringArray("settingsFromMcSetupKeys", keys.toArray(new String[keys.size()]));

        for (String key : keys) {
            // A listed key with no string extra in the intent is stored with a null value.
            settingsFromMcSetup.putString(key, intent.getStringExtra(key));
        }
        return settingsFromMcSetup;
    }

}
