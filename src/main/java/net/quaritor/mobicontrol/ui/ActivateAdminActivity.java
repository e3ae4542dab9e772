/*
 * Opens the system screen that asks the user to enable device admin, but only when the intent
 * action asks for it. The action can arrive at first creation or through onNewIntent, and both go
 * through applyAdmin, then shouldRequestAdmin, then startDeviceAdminIntent. The user's answer
 * returns to onActivityResult under DEVICE_ADMIN_ACTION. Approval removes the admin notification
 * and sends a success message on the bus; any other result sends a canceled message, and both
 * paths finish the activity.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminIntentBuilder;
import net.quaritor.mobicontrol.admin.AdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdminHelper;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic Activity to enable DeviceAdmin mode.
 */
public class ActivateAdminActivity extends BaseFragmentActivity {

    /**
     * Request code sent with the admin request; onActivityResult handles only results that carry
     * this value and passes others to the superclass.
     */
    public static final int DEVICE_ADMIN_ACTION = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(ActivateAdminActivity.class);

    @Inject
    private AdminIntentBuilder adminIntentBuilder;
    @Inject
    private DeviceAdministrationManager deviceAdministrationManager;
    @Inject
    private DeviceAdminHelper deviceAdminHelper;
    @Inject
    private MessageBus messageBus;
    @Inject
    private AdminNotificationManager notificationManager;

    private void applyAdmin(final String action) {
        LOGGER.debug("- started - action: {}", action);
        // A null action requests nothing, which also keeps the equals calls in shouldRequestAdmin
        // from dereferencing null.
        if (action != null && shouldRequestAdmin(action)) {
            startDeviceAdminIntent();
        }
    }

    private boolean shouldRequestAdmin(final String action) {
        // Both accepted actions are prefixed with the package name, e.g. package "a.b" accepts
        // "a.b.DEVICE_ADMIN" only while no admin is active, and "a.b.REACTIVATE_DEVICE_ADMIN"
        // always.
        String appName = getApplicationContext().getPackageName();
        //No device admin is active and we got asked to activate one
        return (action.equals(appName + ".DEVICE_ADMIN") && !deviceAdministrationManager.isAdminActive())
                //OR we got asked to reactivate the device admin.
                || (action.equals(appName + ".REACTIVATE_DEVICE_ADMIN"));
    }

    private void startDeviceAdminIntent() {
        Intent intent = adminIntentBuilder.createAdminIntent();
        // If the builder gives no intent, nothing is launched.
        if (intent != null) {
            // resolveActivity returns null when no installed activity can handle the intent, so
            // the helper is told before the launch.
            if (intent.resolveActivity(getPackageManager()) == null) {
                deviceAdminHelper.handleDeviceAdminAddActivityNotFound();
            }
            startActivityForResult(intent, DEVICE_ADMIN_ACTION);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // RESULT_OK means the user enabled admin; any other code, including cancel, counts as a
        // rejection.
        if (requestCode == DEVICE_ADMIN_ACTION) {
            if (resultCode == RESULT_OK) {
                LOGGER.info("User enabled DeviceAdmin");
                notificationManager.removeNotification();
                messageBus.send("net.quaritor.mobicontrol.admin.onEnableSuccess");
            } else {
                LOGGER.info("User rejected DeviceAdmin");
                messageBus.send("net.quaritor.mobicontrol.admin.onEnableCanceled");

                // The result intent may be null, so log without its details in that case
                if (data == null) {
                    LOGGER.info("User disabled DeviceAdmin {}", resultCode);
                } else {
                    LOGGER.info("User disabled DeviceAdmin: {} {} {}", data.getAction(), data.getCategories(), resultCode);
                }
            }
            // The activity closes only after a result for its own request, whatever the user
            // chose.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        LOGGER.debug("calling applyAdmin");
        // Later intents sent to this same instance arrive through onNewIntent instead.
        applyAdmin(getIntent().getAction());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        LOGGER.debug("- begin");
        super.onNewIntent(intent);
        String action = intent.getAction();
        LOGGER.debug("- action: {}", action);
        applyAdmin(action);
        LOGGER.debug("- end");
    }
}
