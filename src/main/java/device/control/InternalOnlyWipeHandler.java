/*
 * Wipe handler in which both wipe paths end by broadcasting the Android master-clear intent from
 * the injected context. The storage-wide wipe hands off to the internal wipe, and neither path
 * reads protectFactoryReset. A runtime failure while sending the broadcast is wrapped in a
 * DeviceCommandException.
 */
package device.control;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eventlog.EventLogger;
import execution.Pipeline;
import audit.AuditSink;

/**
 * This will ensure that wiping internal storage will be used on devices
 * that do not support wiping of external MicroSD cards.
 */
public class InternalOnlyWipeHandler extends AbstractWipeDevice {

    private static final Logger LOG = LoggerFactory.getLogger(InternalOnlyWipeHandler.class);

    @Inject
    public InternalOnlyWipeHandler(
            Context context,
            SdCardManager sdCardManager,
            EventLogger eventLogger,
            AdminContext adminContext,
            Pipeline taskExecutor,
            AuditSink auditSink) {
        super(context, sdCardManager, eventLogger, adminContext, taskExecutor, auditSink);
    }

    @Override
    protected void wipeWithStorage(boolean protectFactoryReset) throws DeviceCommandException {
        LOG.debug("Does not support external storage so only wiping internal storage");
        wipeInternal(false);
    }

    @Override
    protected void wipeInternal(boolean protectFactoryReset) throws DeviceCommandException {
        try {
            LOG.debug("Start wiping internal storage");
            // sendBroadcast returns once the intent is dispatched. A normal return means the reset
            // was requested, not that storage has been wiped.
            getContext().sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
        } catch (RuntimeException e) {
            throw new DeviceCommandException("Unexpected exception when launching reset intent (internal storage wipe)", e);
        }
    }

}
