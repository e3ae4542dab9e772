/*
 * Device admin broadcast receiver for Samsung devices. It extends DeviceAdmin and takes over only
 * the disable-request callback. When the user asks to deactivate the admin, the injected
 * AdminRemovableFeature decides whether DeviceAdminHelper is told about the request. All other
 * receiver behaviour comes from DeviceAdmin, which is built from the same helper and the other
 * injected collaborators.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;

import app.featuredisable.AdminRemovableFeature;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.auth.FailedPasswordService;

import app.messagebus.MessageBus;

import communication.ConnectionController;

import wifi.toggle.ToggleManager;

public class SamsungMdmV2DeviceAdmin extends DeviceAdmin {
    /**
     * This field is read on every disable request, so the feature's current state is what matters,
     * not its state when the receiver was built.
     */
    private final AdminRemovableFeature disableRemoveAgentFeature;
    private final DeviceAdminHelper adminHelper;

    @Inject
    public SamsungMdmV2DeviceAdmin(
            AdminContext context,
            DeviceAdminHelper adminHelper,
            Handler handler,
            AdminRemovableFeature disableRemoveAgentFeature,
            FailedPasswordService failedPasswordService,
            ConnectionController connectionController,
            EnrollmentManager enrollmentManager,
            MessageBus messageBus,
            ToggleManager toggleManager) {
        super(context, adminHelper, failedPasswordService, connectionController, enrollmentManager, toggleManager, messageBus, handler);
        this.disableRemoveAgentFeature = disableRemoveAgentFeature;
        // The same helper instance is passed to the superclass and kept here for the
        // disable-request path.
        this.adminHelper = adminHelper;
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The helper is notified only when currentFeatureState() returns false; when it returns
        // true, the request is ignored here.
        if (!disableRemoveAgentFeature.currentFeatureState()) {
            adminHelper.handleAdminDisableRequested();
        }
        // In Android's DeviceAdminReceiver, returning null means no warning text is shown to the
        // user, whichever branch ran.
        return null;
    }
}
