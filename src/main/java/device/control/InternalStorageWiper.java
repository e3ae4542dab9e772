/*
 * WorkProfileWipeDevice subclass whose internal data wipe sends the Android master-clear broadcast
 * from the injected application context. A runtime failure while sending it is wrapped in a
 * DeviceCommandException. AdvantechCasioWipeModule binds it for that detector group.
 */
package device.control;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import execution.Pipeline;

public class InternalStorageWiper extends WorkProfileWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(InternalStorageWiper.class);

    private final Context appContext;

    @Inject
    public InternalStorageWiper(final DevicePolicyManager devicePolicyManager,
                                final AdminContext adminContext,
                                final Pipeline taskExecutor,
                                final Context appContext) {
        super(devicePolicyManager, adminContext, taskExecutor);
        this.appContext = appContext;
    }

    @Override
    protected void wipeDataInternal() throws DeviceCommandException {
        try {
            LOG.debug("Start wiping internal storage");
            // The broadcast is asynchronous, so returning here does not mean the wipe has
            // finished.
            appContext.sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
        } catch (RuntimeException e) {
            throw new DeviceCommandException("Unexpected exception when launching reset intent (internal storage wipe)", e);
        }
    }
}
