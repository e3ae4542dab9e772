/*
 * Base Android-for-Work device admin receiver that turns system admin callbacks into work for
 * injected collaborators. Password failures and successes go to the parent DeviceAdmin first and
 * are then counted by the maximum password policy processor. Lock task entry is published on the
 * message bus. The end of profile provisioning passes the admin extras bundle to the
 * provisioning-complete handler. The message bus is both given to the parent and kept here, so
 * subclasses can publish through getMessageBus.
 */
package net.quaritor.mobicontrol.afw.certified;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.UserHandle;

import afw.provisioning.ProvisioningCompleteHandler2;

import app.logging.ProvisioningLogMarker;

import com.google.inject.Inject;

import app.agent.EnrollmentManager;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdmin;
import net.quaritor.mobicontrol.admin.DeviceAdminHelper;
import net.quaritor.mobicontrol.admin.MaximumPasswordPolicyProcessor;
import net.quaritor.mobicontrol.auth.FailedPasswordService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import communication.ConnectionController;

import wifi.toggle.ToggleManager;

/**
 * Generic afw {@link DeviceAdmin} extended method set.
 */
public class AfwCertifiedDeviceAdminReceiver extends DeviceAdmin {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCertifiedDeviceAdminReceiver.class);
    /**
     * Log text marking the start of a callback.
     */
    private static final String BEGIN = "begin";


    private final MaximumPasswordPolicyProcessor maximumPasswordPolicyProcessor;
    private final MessageBus messageBus;
    private final ProvisioningCompleteHandler2 provisioningCompleteHandler;


    @Inject
    public AfwCertifiedDeviceAdminReceiver(AdminContext context,
                                           MaximumPasswordPolicyProcessor maximumPasswordPolicyProcessor,
                                           DeviceAdminHelper deviceAdminHelper,
                                           FailedPasswordService failedPasswordService,
                                           MessageBus messageBus,
                                           ConnectionController connectionController,
                                           EnrollmentManager enrollmentManager, ToggleManager toggleManager,
                                           Handler handler,
                                           ProvisioningCompleteHandler2 provisioningCompleteHandler) {
        super(context, deviceAdminHelper, failedPasswordService, connectionController, enrollmentManager, toggleManager,
                messageBus, handler);

        this.messageBus = messageBus;
        this.provisioningCompleteHandler = provisioningCompleteHandler;
        this.maximumPasswordPolicyProcessor = maximumPasswordPolicyProcessor;
    }


    /**
     * Gives subclasses the same bus that this class also passes to the parent constructor.
     */
    protected MessageBus getMessageBus() {
        return messageBus;
    }

    @Override
    public void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
        LOGGER.debug(BEGIN);
        // Does not call super; its only effect is one message saying lock task mode is starting,
        // and the package name is not sent along.
        messageBus.send(Message2.create("net.quaritor.mobicontrol.lockdown.locktaskentering"));
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent, UserHandle user) {
        // Parent handling runs before the processor, so the parent's own failed-password work
        // happens first; onPasswordSucceeded keeps the same order.
        super.onPasswordFailed(context, intent, user);
        maximumPasswordPolicyProcessor.onFailed();
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent, UserHandle user) {
        super.onPasswordSucceeded(context, intent, user);
        maximumPasswordPolicyProcessor.onSucceeded();
    }

    @Override
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        LOGGER.debug(ProvisioningLogMarker.MARKER, BEGIN);
        super.onProfileProvisioningComplete(context, intent);
        // The provisioning admin extras are read as a plain Parcelable so their type can be
        // checked before use.
        Parcelable extra = intent
                .getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        // instanceof is false for null, so a missing extra and one of another type both take the
        // else branch; the handler never receives null and gets an empty PersistableBundle
        // instead.
        if(extra instanceof PersistableBundle ) {
            PersistableBundle persistableBundle = (PersistableBundle) extra;
            LOGGER.debug(ProvisioningLogMarker.MARKER, "bundle {}", persistableBundle);
            provisioningCompleteHandler.onProvisioningComplete(persistableBundle);
        } else {
            LOGGER.debug(ProvisioningLogMarker.MARKER, "empty bundle");
            provisioningCompleteHandler.onProvisioningComplete(new PersistableBundle());
        }
    }



}
