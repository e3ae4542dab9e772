/*
 * Script command that shows a message box to the user. The first argument is the message, followed
 * by an optional timeout in seconds, a box type and a ds message type. The message is unquoted,
 * unescaped and capped in length, and the box type supplies the buttons and icon. The built
 * parameters go to the message box manager, and an audit event records the attempt. A missing
 * message gives FAILED with a failure audit event; every other input gives OK.
 */
package commands;

import com.google.inject.Inject;

import app.codec.IntParser;
import app.dialog.ButtonSet;
import app.dialog.IconType;
import app.dialog.MessageBoxParams;
import app.dialog.MessageBoxParamsBuilder;
import app.messagebox.MessageBoxManager;
import app.script.CommandRunner;
import app.script.ScriptResult;
import audit.AuditEvent;
import audit.AuditEventType;
import audit.AuditOutcome;
import audit.AuditSink;
import app.util2.StringUtils;

import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowMessageBoxCommand implements CommandRunner {
    public static final String COMMAND_NAME = "showmessagebox";

    private static final int TIMEOUT_INDEX = 1;
    private static final int MESSAGE_INDEX = 0;
    private static final int FLAG_INDEX = 1;
    private static final int MESSAGE_TYPE_INDEX = 2;
    private static final int DS_ID_INDEX = 3;
    /**
     * Returned by getTimeout for NO_TIMER or "0", in place of a zero timeout.
     */
    private static final int NO_TIMEOUT = 1471228928;
    private static final int MAX_MESSAGE_LENGTH = 20000;
    private static final String NO_TIMER = "NO_TIMER";
    private static final String ZERO = "0";

    private static final Logger LOG = LoggerFactory.getLogger(ShowMessageBoxCommand.class);

    private final MessageBoxManager notifier;
    private final AuditSink alertSink;

    @Inject
    ShowMessageBoxCommand(MessageBoxManager notifier, AuditSink alertSink) {
        this.notifier = notifier;
        this.alertSink = alertSink;
    }

    private static String formatMessage(String message) {
        // Any literal backslash-r-backslash-n sequences left after unescaping become newlines.
        message = StringUtils.unescape(StringUtils.stripQuotes(message)).replace("\\r\\n", "\n");

        // A message over 20000 characters is cut to 20000 and gets "..." appended, so the result
        // can be 20003 characters long.
        if (message.length() > MAX_MESSAGE_LENGTH) {
            message = message.substring(0, MAX_MESSAGE_LENGTH) + "...";
        }
        return message;
    }

    private static MessageBoxType getMessageType(String[] strings) {
        // Without a third argument, the default box type is used.
        if (strings.length > MESSAGE_TYPE_INDEX) {
            return MessageBoxType.getMessageType(strings[MESSAGE_TYPE_INDEX]);
        } else {
            return MessageBoxType.getDefaultMessageType();
        }
    }

    private static int getTimeout(String[] ha) {
        if (ha.length > 1) {
            // NO_TIMER in any case, or exactly "0", maps to NO_TIMEOUT. Other text is parsed, so
            // "30" gives 30 and "abc" gives 0. No second argument at all also gives 0.
            return (NO_TIMER.equalsIgnoreCase(ha[1]) || ZERO.equals(ha[1]))
                    ? NO_TIMEOUT
                    : IntParser.parseIntOrZero(ha[1]);
        } else {
            return 0;
        }
    }

    private static DsMessageType getDsType(String[] params) {
        // A fourth argument selects the ds message type by its id; otherwise the default type is
        // used.
        if (params.length <= DS_ID_INDEX) {
            return DsMessageType.getDefaultMessageType();
        } else {
            return DsMessageType.getMessageTypeByDsId(params[DS_ID_INDEX]);
        }
    }

    @Override
    public ScriptResult execute(String[] params) {
        if (params.length < 1) {
            // The cast makes SLF4J take the array as one placeholder argument rather than
            // spreading it as varargs.
            LOG.error("Not enough parameters for {}: {}", COMMAND_NAME, (Object) params);

            alertSink.record(new AuditEvent(
                    new Date(),
                    AuditEventType.SENDING_ALERT_TO_USER,
                    AuditOutcome.FAILURE, "Not enough params: " + Arrays.toString(params)));

            return ScriptResult.FAILED;
        }

        String message = formatMessage(params[MESSAGE_INDEX]);
        int timeout = getTimeout(params);
        MessageBoxType timerType = getMessageType(params);
        ButtonSet buttons = timerType.getButtons();
        IconType icon = timerType.getIconType();
        DsMessageType dsType = getDsType(params);
        LOG.debug("Message type: {}, timeout: {}", timerType, timeout);
        // The timeout is converted from seconds to milliseconds here, so 30 becomes 30000.
        MessageBoxParams messageBoxParams = new MessageBoxParamsBuilder()
                .setMessage(message)
                .setTimeout(timeout * 1000)
                .setIcon(icon)
                .setButtons(buttons)
                .setMessageType(dsType)
                .build();

        // Whether the box is actually shown is up to the manager; the command reports OK either
        // way.
        notifier.sendMessageBoxIfUnlocked(messageBoxParams);

        // Success is audited once the box is handed off, not once the user has seen it.
        alertSink.record(new AuditEvent(new Date(),
                AuditEventType.SENDING_ALERT_TO_USER,
                AuditOutcome.SUCCESS, ""));

        return ScriptResult.OK;
    }
}
