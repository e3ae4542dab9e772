/*
 * Base for wipe operations. A request is wrapped in an AdminTask and handed to the Pipeline, and
 * inside that task performWipe logs the action, picks the internal-only or full-wipe hook, and
 * records a failure audit event before rethrowing. Subclasses supply wipeWithStorage and
 * wipeInternal. The storage probe treats SD card errors as no removable storage.
 */
package device.control;

import android.content.Context;

import java.util.Date;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;
import eventlog.EventLogger;
import execution.Pipeline;
import execution.SimpleTask;

public abstract class AbstractWipeDevice implements WipeOperations {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractWipeDevice.class);
    /**
     * All collaborators are injected once and never replaced; subclasses reach the context and SD
     * card manager only through the getters.
     */
    private final AdminContext adminContext;
    private final Pipeline taskExecutor;
    private final Context context;
    private final SdCardManager sdCardManager;
    private final EventLogger eventLog;
    private final AuditSink auditLog;

    public AbstractWipeDevice(
            final Context context,
            final SdCardManager sdCardManager,
            final EventLogger eventLog,
            final AdminContext adminContext,
            final Pipeline taskExecutor,
            final AuditSink auditLog) {
        this.adminContext = adminContext;
        this.taskExecutor = taskExecutor;
        this.context = context;
        this.sdCardManager = sdCardManager;
        this.eventLog = eventLog;
        this.auditLog = auditLog;
    }

    /**
     * Queues a full wipe with storage, passing enable as the eSIM flag, and reports true without
     * waiting for the outcome.
     */
    @Override
    public boolean setFactoryResetEnabled(final boolean enable) {
        applyWipeSettings(true, enable);
        return true;
    }

    @Override
    public boolean isWorkProfileWipeSupported() {
        return true;
    }

    /**
     * wipeStorage picks the reset type and wipeEsim is forwarded unchanged to the chosen hook.
     */
    @Override
    public void applyWipeSettings(final boolean wipeStorage, final boolean wipeEsim) {
        wipeAsync(wipeStorage, wipeEsim);
    }

    /**
     * Always answers false, whatever the device state.
     */
    @Override
    public boolean isFactoryResetEnabled() throws DeviceCommandException {
        LOG.debug("Wiping work profile is not supported");
        return false;
    }

    /**
     * An SdCardException reads as no non-emulated storage, so subclasses fall back to a reset
     * without external storage.
     */
    protected boolean hasNonEmulatedStorage() {
        try {
            return getSdCardManager().hasNonEmulatedStorage();
        } catch (SdCardException e) {
            return false;
        }
    }

    /**
     * withStorage true becomes reset type 1 and false becomes 0. The wipe runs inside the task
     * given to the Pipeline, so its exceptions belong to that task and not to this caller.
     */
    void wipeAsync(final boolean withStorage, final boolean wipeEsim) {
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                // 1 wipes internal and external storage, 0 wipes internal storage only
                performWipe(withStorage ? 1 : 0, wipeEsim);
            }
        };
        taskExecutor.execute(new AdminTask<>(task, adminContext));
    }

    /**
     * Only 0 selects the internal-only wipe; any other value, not just 1, takes the full path. The
     * event log entry is written before either hook runs.
     */
    void performWipe(final int resetType, final boolean wipeEsim) throws DeviceCommandException {
        eventLog.logInfo(context.getString(R.string.str_eventlog_action_wipe));
        try {
            if (resetType == 0) {
                wipeInternal(wipeEsim);
                return;
            }
            wipeWithStorage(wipeEsim);
        } catch (DeviceCommandException e) {
            // The label follows the same split: 0 is recorded as "Soft reset", anything else as
            // "Full reset". Success records no audit event here.
            auditLog.record(new AuditEvent(
                    new Date(),
                    AuditEventType.WIPE_DEVICE_BY_ADMIN,
                    AuditOutcome.FAILURE,
                    resetType == 0 ? "Soft reset" : "Full reset"));
            throw e;
        }
    }

    protected Context getContext() {
        return context;
    }

    protected SdCardManager getSdCardManager() {
        return sdCardManager;
    }

    /**
     * Perform the factory reset procedure with the internal and
     * external storage erased.
     * @throws DeviceCommandException On Factory Reset Failure
     */
    protected abstract void wipeWithStorage(boolean wipeEsim) throws DeviceCommandException;

    /**
     * Perform the factory reset procedure with only internal storage erased.
     * @throws DeviceCommandException On Factory Reset Failure
     */
    protected abstract void wipeInternal(boolean wipeEsim) throws DeviceCommandException;
}
