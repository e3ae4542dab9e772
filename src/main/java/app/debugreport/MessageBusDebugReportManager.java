/*
 * Report manager that keeps the base build-and-upload flow but sends each status twice. After the
 * base message-bus message, it passes an identical message to the CopeAgentManager's canHandle.
 * Because dumpAndSendReport calls these notify methods, every upload run signals both channels.
 */
package app.debugreport;

import android.content.Context;

import com.google.inject.Inject;

import agent.messaging.CopeAgentManager;

import app.agent.EnrollmentManager;
import app.accounts.ConnectionSettings;
import app.catalog.detection.LogCollector;
import executors.ExecutorQualifier;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import app.support.sftp.DebugReportUploader;
import comm.messages.NotificationSender;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class MessageBusDebugReportManager extends DebugReportManagerImpl {

	private final CopeAgentManager messageSender;

	@Inject
	MessageBusDebugReportManager(Context context,
								 PathProvider environment,
								 EnrollmentManager agentManager,
								 ConnectionSettings connectionSettings,
								 @ExecutorQualifier ExecutorService executor,
								 DebugReportUploader ftpUploader,
								 MessageBus messageBus,
								 NotificationSender commNotifyMsgSender,
								 Set<LogCollector> reportItems,
								 @CoreReportItemsQualifier Set<LogCollector> coreReportItems,
								 CopeAgentManager messageSender) {

		super(context, environment, agentManager, connectionSettings, executor, ftpUploader, messageBus, commNotifyMsgSender, reportItems, coreReportItems);
		this.messageSender = messageSender;
	}

	@Override
	public void notifyReportResult(boolean isSuccess) {
		super.notifyReportResult(isSuccess);
		// Same mapping as the base class: true gives REPORT_SENT and false gives REPORT_FAILED,
		// sent as the enum name.
		String reportStatus = (isSuccess ? ReportStatus.REPORT_SENT : ReportStatus.REPORT_FAILED).toString();
		messageSender.canHandle(Message2.create("net.quaritor.mobicontrol.send.debug.report", reportStatus));
	}

	@Override
	public void notifyReportSending() {
		// The base message goes out first and the copy second; both carry REPORT_SENDING.
		super.notifyReportSending();
		messageSender.canHandle(Message2.create("net.quaritor.mobicontrol.send.debug.report", ReportStatus.REPORT_SENDING.toString()));
	}
}
