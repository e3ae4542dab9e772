package device.control;

import com.google.inject.Inject;

import java.util.Date;

import app.lockscreen.LockScreenOwnerInfoManager;
import app.script.CommandRunner;
import app.script.RuntimeTypeMarkerB;
import app.script.ScriptResult;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to lock screen.
 *
 * <pre>
 * Script syntax : lock [mode] [path]
 * </pre>
 *
 * The mode and path arguments are joined and set as the lock screen owner info.
 */
@RuntimeTypeMarkerB
public final class LockScreenCommand implements CommandRunner {

    public static final String COMMAND_NAME = "lock";

    private static final Logger LOGGER = LoggerFactory.getLogger(LockScreenCommand.class);

    private final DeviceActions deviceManager;

    private final LockScreenOwnerInfoManager lockScreenOwnerInfoManager;

    private final AuditSink auditLogger;

    /**
     * This is the constructor for {@code LockScreenCommand}
     *
     * @param deviceManager             The iterface to access the DeviceActions methods.
     * @param lockScreenOwnerInfoManager The interface to access the LockScreenOwnerInfoManager methods
     * @param auditLogger               The interface to access the auditLogger methods.
     */
    @Inject
    public LockScreenCommand(final DeviceActions deviceManager,
                             final LockScreenOwnerInfoManager lockScreenOwnerInfoManager,
                             final AuditSink auditLogger) {
        this.deviceManager = deviceManager;
        this.lockScreenOwnerInfoManager = lockScreenOwnerInfoManager;
        this.auditLogger = auditLogger;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        final CommandLineArgs commandLineArgs = new CommandLineArgs(args);

        // Owner info is set before the lock is attempted, so it stays set even when locking fails.
        lockScreenOwnerInfoManager.setOwnerInfo(buildOwnerInfo(commandLineArgs));

        try {
            deviceManager.lockScreen();
            auditLogger.record(new AuditEvent(new Date(), AuditEventType.LOCK_DEVICE_SCREEN, AuditOutcome.SUCCESS, ""));
            return ScriptResult.OK;
        } catch (final DeviceActionException e) {
            LOGGER.error("Failed to lock screen", e);
            // A null exception message is recorded as "" in the failure audit event.
            auditLogger.record(new AuditEvent(new Date(), AuditEventType.LOCK_DEVICE_SCREEN, AuditOutcome.FAILURE, e.getMessage() == null ? "" : e.getMessage()));
        }

        return ScriptResult.FAILED;

    }

    /**
     * getMode and getPath must not return null. Mode "kiosk" with path "/a" gives "kiosk /a". Only
     * a path gives "/a" with no leading space, and both empty give "".
     */
    private String buildOwnerInfo(final CommandLineArgs commandLineArgs) {
        final String lockScreenMode = commandLineArgs.getMode();
        final String lockScreenPath = commandLineArgs.getPath();

        final StringBuilder ownerInfo = new StringBuilder();

        if (!lockScreenMode.isEmpty()) {
            ownerInfo.append(lockScreenMode);
        }

        if (!lockScreenPath.isEmpty()) {
            if (ownerInfo.length() > 0) {
                ownerInfo.append(' ');
            }

            ownerInfo.append(lockScreenPath);
        }

        return ownerInfo.toString();
    }
}
