/*
 * Turns a failed add or delete of an email configuration into an error-level device log message
 * sent over the message bus. reportError skips success. buildMessage picks a localized template by
 * operation and fills in the account name and the text from lookupMessage. sendErrorReport wraps
 * the result as a DsMessage, and a send failure is only logged. Operation codes other than add and
 * delete get the generic default error string.
 */
package app.email;

import android.content.Context;
import android.util.SparseArray;

import app.arrays.SparseArrayBuilder;
import app.messagebus.MessageBus;
import app.messagebus.MessageBusException;
import app.resources2.AuditEvent;

import com.google.inject.Inject;

import comm.messages.LogEventType;

import ds.message.LogLevel;

import email.EmailErrorMessages;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigErrorReporter {
    public static final int RESULT_SUCCESS = 0;
    public static final int OPERATION_ADD = 1;

    /**
     * Key of the catch-all text; lookupMessage uses this add-table entry as the fallback for both
     * tables.
     */
    private static final int DEFAULT_ERROR_CODE = 8;

    private static final SparseArray<String> addErrorMessages = SparseArrayBuilder.<String>create(
            0, "Success",
            1, "Activation error",
            2, "Authentication error",
            3, "I/O error",
            4, "Security policy unsupported",
            5, "Protocol version unsupported",
            6, "General security error",
            7, "Error when saving account to database",
            DEFAULT_ERROR_CODE, "Other errors");

    private static final SparseArray<String> deleteErrorMessages = SparseArrayBuilder.create(
            0, "Success",
            1, "Fail for delete"
    );

    private static final Logger logger = LoggerFactory.getLogger(ConfigErrorReporter.class);

    private final Context context;

    private final MessageBus dsConnection;

    @Inject
    public ConfigErrorReporter(Context context, MessageBus dsConnection) {
        this.context = context;
        this.dsConnection = dsConnection;
    }

    /**
     * Any operation code other than add selects the delete table; a code missing from that table
     * falls back to the add table's "Other errors", so delete code 5 and add code 42 both give
     * that text.
     */
    public static String lookupMessage(int errorCode, int operationCode) {
        SparseArray<String> errorMessages = OPERATION_ADD == operationCode ? addErrorMessages : deleteErrorMessages;
        return errorMessages.get(errorCode, addErrorMessages.get(DEFAULT_ERROR_CODE));
    }

    private String buildMessage(int operationCode, int errorCode, String accountName) {
        // Kept for any operation code other than 1 and 3.
        String message = context.getString(EmailErrorMessages.getDefaultErrorResId());

        // operation code 1 adds a configuration, 3 deletes one
        if (operationCode == OPERATION_ADD) {
            message = context.getString(
                    AuditEvent.stringResourceId,
                    "MDM_ADD_CONFIG",
                    accountName,
                    lookupMessage(errorCode, operationCode));
        } else if (operationCode == 3) {
            // Delete (3) is not OPERATION_ADD, so the lookup uses the delete table: error 1 gives
            // "Fail for delete", and any other non-zero code gives "Other errors".
            message = context.getString(
                    AuditEvent.stringResourceId,
                    "MDM_DELETE_CONFIG",
                    accountName,
                    lookupMessage(errorCode, operationCode));
        }

        return message;
    }

    private void sendErrorReport(String message) {
        try {
            DsMessage dsMessage = DsMessage.make(
                    message,
                    LogEventType.DEVICE_ERROR,
                    LogLevel.ERROR);

            dsConnection.sendMessage(dsMessage);
        } catch (MessageBusException e) {
            logger.error("Failed sending config error report to DS", e);
        }
    }

    public void reportError(int operationCode, int errorCode, String accountName) {
        // Only non-zero codes are reported, so a successful operation sends nothing; for add with
        // code 2 the message carries "Authentication error".
        if (errorCode != RESULT_SUCCESS) {
            sendErrorReport(buildMessage(operationCode, errorCode, accountName));
        }
    }
}
