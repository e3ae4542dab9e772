/*
 * Script command that validates wipe arguments and asks the reset scheduler to factory-reset the
 * device after a delay. Options are slash-prefixed names taken from ResetType, and the delay is
 * read as -delay or /delay followed by a number. Each rejection records a failed audit event and
 * returns FAILED. Acceptance sends a warning message and returns OK_NEEDS_RESTART.
 */
package device.control;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.messagebus.MessageBus;
import app.util2.ParseUtils;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import ds.message.LogLevel;
import strings.StringKey;
import strings.StringRetriever;

import java.util.Date;

import net.quaritor.mobicontrol.admin.DevicePolicyManagerHandler;

public class WipeDeviceCommand implements CommandRunner {
    public static final boolean DEFAULT_WIPE_EXTERNAL_STORAGE = false;
    public static final boolean DEFAULT_BYPASS_RESET_PROTECTION = false;

    public static final String RESET_COMMAND = "reset";

    protected static final String DELAY_PARAM = "delay";
    protected static final int DEFAULT_DELAY = 5;

    private static final char PARAM_PREFIX_DASH = '-';
    protected static final char PARAM_PREFIX_SLASH = '/';

    protected static final int DEFAULT_INDEX = 0;
    /**
     * More than four arguments are rejected before any option is checked.
     */
    protected static final int MAX_ARGS = 4;

    private final DeviceResetScheduler wipeHandler;
    private final MessageBus messageBus;
    private final DevicePolicyManagerHandler devicePolicyManager;
    private final AuditSink auditLog;
    private final StringRetriever messageFactory;
    private final BusMessageFactory alertFactory;

    @Inject
    WipeDeviceCommand(MessageBus messageBus,
                      DeviceResetScheduler wipeHandler,
                      DevicePolicyManagerHandler devicePolicyManager,
                      AuditSink auditLog,
                      StringRetriever messageFactory,
                      BusMessageFactory alertFactory) {
        this.wipeHandler = wipeHandler;
        this.messageBus = messageBus;
        this.devicePolicyManager = devicePolicyManager;
        this.auditLog = auditLog;
        this.messageFactory = messageFactory;
        this.alertFactory = alertFactory;
    }

    private ScriptResult executeWipe(String[] list) {
        // Fail fast: too many arguments, no wipe option at all, or a scheduler that does not
        // support reset all end the same way.
        if (list.length > MAX_ARGS) {
            logFailure(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }

        boolean containsWipeOrWipe = hasParam(list, ResetType.WIPE_DEVICE);
        boolean containsWipeAndW = hasParam(list, ResetType.WIPE_DEVICE_AND_EXTERNAL_STORAGE);

        if (!(containsWipeOrWipe || containsWipeAndW)) {
            logFailure(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }

        if (!wipeHandler.isSupported()) {
            logFailure(AuditOutcome.FAILURE);
            return ScriptResult.FAILED;
        }

        // Bypassing reset protection and the delay are both optional; without a delay argument the
        // reset is scheduled with the default of 5.
        boolean containsProt = hasParam(list, ResetType.BYPASS_FACTORY_DATA_RESET_PROTECTION);
        int delaySec = parseIntParam(list, DELAY_PARAM, DEFAULT_DELAY);
        // On an organization-owned device with a managed profile, the external-storage choice
        // comes only from the FORCE_FACTORY_RESET option and replaces what was read above.
        if (devicePolicyManager.isOrganizationOwnedDeviceWithManagedProfile()) {
            containsWipeAndW = hasParam(list, ResetType.FORCE_FACTORY_RESET);
        }
        wipeHandler.scheduleReset(containsWipeAndW, containsProt, delaySec);
        messageBus.sendMessage(alertFactory.createMessageWithLevel(messageFactory.getString(StringKey.WIPE_COMMAND_RECEIVED),
                LogEventType.CUSTOM_MESSAGE, LogLevel.WARN));
        return ScriptResult.OK_NEEDS_RESTART;
    }

    private static boolean hasParam(String[] list, ResetType type) {
        // Matching is exact and case-sensitive on the slash form only, unlike parseIntParam, which
        // also accepts a dash and ignores case.
        String param = PARAM_PREFIX_SLASH + type.getParamName();
        int argsLength = list.length;
        if (argsLength > 0) {
            for (String item : list) {
                if (item.equals(param)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void logFailure(AuditOutcome outcome) {
        auditLog.record(new AuditEvent(new Date(), AuditEventType.WIPE_DEVICE_BY_ADMIN, outcome, ""));
    }

    /**
     * Scans for the key after a / or - prefix, then parses the following argument; index is
     * incremented before the match check, so after the break it already points at the value.
     * Example: {"/x","-Delay","10"} stops with index 2 and returns 10.
     */
    static int parseIntParam(String[] args, String key, int value) {
        boolean isFound = false;
        int index = DEFAULT_INDEX;
        for (String arg : args) {
            index++;
            if (arg.length() > 1 && (arg.charAt(DEFAULT_INDEX) == PARAM_PREFIX_SLASH
                    || arg.charAt(DEFAULT_INDEX) == PARAM_PREFIX_DASH)) {
                String substring = arg.substring(1);
                if (substring.equalsIgnoreCase(key)) {
                    isFound = true;
                    break;
                }
            }
        }
        // A key in last position, or a following value that does not parse, falls back to the
        // given default, e.g. 5 for the delay.
        if (isFound && index < args.length) {
            Optional<Integer> result = ParseUtils.parseInt(args[index]);
            if (result.isPresent()) {
                return result.get();
            }
        }
        return value;
    }

    @Override
    public ScriptResult execute(String[] list) {
        return executeWipe(list);
    }

}
