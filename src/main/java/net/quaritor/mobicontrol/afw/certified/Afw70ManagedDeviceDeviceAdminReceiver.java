/*
 * Publishes device-owner bug report and security log events from the system onto the shared
 * message bus, on top of the inherited alias handling. Each bug report callback runs the parent's
 * handling first, then logs. It then sends one message on the AFW_SHARE_BUG_REPORT_STATE channel,
 * whose action (failed, success or cancelled) gives the outcome. Details go in a bundle under the
 * public BUNDLE_ keys so receivers can read them. The security log callback sends a bare ready
 * message and does not call the parent.
 */
package net.quaritor.mobicontrol.afw.certified;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import afw.provisioning.ProvisioningCompleteHandler2;

import com.google.inject.Inject;

import certificate.CertificateRepository2;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdminHelper;
import net.quaritor.mobicontrol.admin.MaximumPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.FailedPasswordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageBundle;

import communication.ConnectionController;

import wifi.toggle.ToggleManager;

/**
 * Android-for-Work related methods
 */
public class Afw70ManagedDeviceDeviceAdminReceiver extends Afw60CertifiedDeviceAdminReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedDeviceDeviceAdminReceiver.class);

    /**
     * Bundle keys shared with message receivers: the failure code on failure, and the report's
     * data URI and hash on success.
     */
    public static final String BUNDLE_FAILURE_CODE = "BUNDLE_FAILURE_CODE";
    public static final String BUNDLE_URI = "BUNDLE_URI";
    public static final String BUNDLE_HASH = "BUNDLE_HASH";

    @Inject
    public Afw70ManagedDeviceDeviceAdminReceiver(AdminContext context, MaximumPasswordPolicyProcessor

            maximumPasswordPolicyProcessor, DeviceAdminHelper deviceAdminHelper,
                                                 FailedPasswordService
                                                            failedPasswordService, MessageBus messageBus, Handler handler, CertificateRepository2 metadataStorage,
                                                 ConnectionController connectionController,
                                                 EnrollmentManager enrollmentManager,
                                                 ToggleManager toggleManager, ProvisioningCompleteHandler2 provisioningCompleteHandler) {
        // The parent takes messageBus, handler and metadataStorage in this order; the other
        // arguments pass through unchanged.
        super(context, maximumPasswordPolicyProcessor, deviceAdminHelper, failedPasswordService, messageBus,
                handler, metadataStorage, connectionController, enrollmentManager, toggleManager, provisioningCompleteHandler);
    }

    @Override
    public void onBugreportFailed(Context context, Intent intent, int failureCode) {
        super.onBugreportFailed(context, intent, failureCode);
        LOGGER.error("Failed to retrieve bugreport: {}", failureCode);
        MessageBundle bundle = new MessageBundle();
        // The failure code is stored as an int so receivers can tell why no report was produced.
        bundle.putInt(BUNDLE_FAILURE_CODE, failureCode);
        getMessageBus().send(Message2.create("net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE", "failed", bundle));
    }

    @Override
    public void onBugreportShared(Context context, Intent intent, String bugreportHash) {
        super.onBugreportShared(context, intent, bugreportHash);
        LOGGER.info("Bugreport sharing is allowed.");
        MessageBundle bundle = new MessageBundle();
        // The shared report's URI comes from the intent data, not from a parameter; it travels
        // with the hash so a receiver can locate and check the file.
        bundle.put(BUNDLE_URI, intent.getData());
        bundle.putString(BUNDLE_HASH, bugreportHash);
        getMessageBus().send(Message2.create("net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE", "success", bundle));
    }

    @Override
    public void onBugreportSharingDeclined(Context context, Intent intent) {
        super.onBugreportSharingDeclined(context, intent);
        LOGGER.info("Bugreport sharing was declined: {}", intent.getData());
        // The cancelled message carries no bundle, since there is no URI, hash or code to pass on.
        getMessageBus().send(Message2.create("net.quaritor.mobicontrol.AFW_SHARE_BUG_REPORT_STATE", "cancelled"));
    }

    @Override
    public void onSecurityLogsAvailable(Context context, Intent intent) {
        // Unlike the bug report callbacks, this override does not call super; it only logs the
        // intent and tells listeners that security logs can be fetched.
        LOGGER.info("intent {}", intent);
        getMessageBus().send(Message2.create("net.quaritor.mobicontrol.AFW_SECURITY_LOG_READY"));
    }
}
