package app.scriptstatus;

import com.google.inject.Inject;

import app.script.ScriptResult;

import app.util2.KeyValueStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import comm.messages.NotifyType;
import comm.messages.NotificationSender;

/**
 * Sends the script execution status of the device to the server.
 */
public final class ScriptStatusNotifier {
	public static final StatusMessageFactory messageFactory = new StatusMessageFactory();
	private final NotificationSender commMessageSender;

	@Inject
	public ScriptStatusNotifier(NotificationSender commMessageSender) {
		this.commMessageSender = commMessageSender;
	}
	/**
	 * @param statusId the script reference id
	 * @param res the script result
	 * @return the result reported by the message sender
	 * Send a default Script Status
	 */
	public boolean sendScriptStatus(String statusId,ScriptResult res) {
		return sendScriptStatusWithName(null,statusId,res);
	}
	/**
	 * @param outputStatusName the status name
	 * @param outputStatusId the script reference id
	 * @param res the script result
	 * @return the result reported by the message sender
	 * Send a custom Script Status
	 */
	public boolean sendScriptStatusWithName(String outputStatusName, String outputStatusId,ScriptResult res) {
		// Null name or id is replaced by an empty string, so the message never carries a null
		// value for Name or ScriptRefId.
		String out = outputStatusName != null ? outputStatusName : "";
		String out2 = outputStatusId != null ? outputStatusId : "";
		// res must not be null, because isSuccessful() is called on it. Each call generates a new
		// random UUID as OutputRefId, so two sends for the same script never share an output id.
		return this.commMessageSender.postNotification(
				NotifyType.DEVICE_SCRIPT_EXECUTION_STATUS_NOTIFY, 	StatusMessageFactory.createStatusMessage(messageFactory, out,out2,
						currentTimestamp(),res.isSuccessful(), UUID.randomUUID().toString()));
	}

	private String currentTimestamp() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// 'Z' is a literal that the next line makes true. Without setTimeZone, local time would be
		// labelled as UTC.
		DateFormat dff = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dff.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar std = Calendar.getInstance();
		Date cd = std.getTime();
		return dff.format(cd);
	}

	private static final String exTimeKey = "ExecutionTime";
	private static final String statusKey = "Status";
	private static final String refIdKey = "ScriptRefId";
	private static final String nameKey = "Name";
	private static final String outputRefIdKey = "OutputRefId";

	private static final String trueVal = "1";
	private static final String falseVal = "0";

	public static final class StatusMessageFactory {
		private StatusMessageFactory() {
		}

		/**
		 * The constructor is private, so callers pass the single shared messageFactory instance.
		 */
		final public static KeyValueStore createStatusMessage(StatusMessageFactory statusMessageFactory, String statusName, String statusId, String executionTime, boolean successful, String outputId) {
			return statusMessageFactory.fillStatusMessage(statusName, statusId, executionTime, successful, outputId);
		}

		private final KeyValueStore fillStatusMessage(String statusName, String statusId, String executionTime, boolean successful, String outputId) {
			KeyValueStore kvStore = new KeyValueStore();
			kvStore.putString(exTimeKey, executionTime);
			// Success is sent as "1" or "0", not as "true" or "false".
			kvStore.putString(statusKey, successful ? trueVal : falseVal);
			kvStore.putString(refIdKey, statusId);
			kvStore.putString(nameKey, statusName);
			kvStore.putString(outputRefIdKey, outputId);
			return kvStore;
		}
	}
}
