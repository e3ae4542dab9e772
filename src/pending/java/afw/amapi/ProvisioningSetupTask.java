/*
 * Singleton work-profile provisioner, subscribed to the message bus, that changes two steps of the
 * base flow. Removing the profile first sends a wipe command through the injected sender, and
 * opening the setup activity does nothing. All other constructor arguments go unchanged to the
 * base class, and only the wipe sender is kept here.
 */
package afw.amapi;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import afw.provisioning.WorkProfileProvisioner;

import app.agent.EnrollmentManager;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.pending.PendingActionManager;
import app.permission.PermissionResultHelper;
import app.prefs.AfwPreferences;
import app.wipe.WipeCommandSender;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import device.control.DeviceCommandException;
import device.control.WipeOperations;

import net.quaritor.mobicontrol.admin.Admin;

/**
 * Sets up and runs a task to provision a work profile.
 * @see WorkProfileProvisioner
 */
@Singleton
@Subscriber
public class ProvisioningSetupTask extends WorkProfileProvisioner {
    private final WipeCommandSender stepRunner;

    @Inject
    public ProvisioningSetupTask(Context context, Handler handler, @Admin ComponentName adminComponent, DevicePolicyManager devicePolicyManager,
                                 AfwPreferences prefs, PendingActionManager actionManager, MessageBus messageDispatcher,
                                 EnrollmentManager enrollmentManager, WipeOperations wipeOperations,
                                 WipeCommandSender stepRunner, PermissionResultHelper permissionResultHelper) {

        super(context, handler, adminComponent, devicePolicyManager, prefs, actionManager, messageDispatcher, enrollmentManager, wipeOperations, permissionResultHelper);

        this.stepRunner = stepRunner;
    }

    @Override
    protected void removeProfile() throws DeviceCommandException {
        // The wipe command goes out before the base removal runs.
        this.stepRunner.sendWipeCommand();
        // If sending the wipe command throws, this base removal is skipped and the exception
        // propagates to the caller.
        super.removeProfile();
    }

    @Override
    protected void openSetupActivity() {
    }
}
