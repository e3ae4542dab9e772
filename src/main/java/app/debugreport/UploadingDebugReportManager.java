/*
 * Report manager whose sendReport builds and uploads no archive and calls stopAgent on the
 * device-owner service wrapper instead. The other entry points, dumping with a notification or
 * with a filter, are inherited unchanged and still run on the executor.
 */
package app.debugreport;

import android.content.Context;

import com.google.inject.Inject;

import agent.messaging.DeviceOwnerServiceWrapper;

import app.agent.EnrollmentManager;
import app.accounts.ConnectionSettings;
import app.catalog.detection.LogCollector;
import executors.ExecutorQualifier;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import app.support.sftp.DebugReportUploader;
import comm.messages.NotificationSender;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class UploadingDebugReportManager extends DebugReportManagerImpl {

	private final DeviceOwnerServiceWrapper messageSender;

	@Inject
	UploadingDebugReportManager(Context context,
								PathProvider environment,
								EnrollmentManager agentManager,
								ConnectionSettings connectionSettings,
								@ExecutorQualifier ExecutorService executor,
								DebugReportUploader ftpUploader,
								MessageBus messageBus,
								NotificationSender commNotifyMsgSender,
								Set<LogCollector> reportItems,
								@CoreReportItemsQualifier Set<LogCollector> coreReportItems,
								DeviceOwnerServiceWrapper messageSender) {

		super(context, environment, agentManager, connectionSettings, executor, ftpUploader, messageBus, commNotifyMsgSender, reportItems, coreReportItems);
		this.messageSender = messageSender;
	}

	@Override
	public void sendReport() {
		// No executor task is submitted here, so this call publishes neither REPORT_SENDING nor a
		// result notification.
		messageSender.stopAgent();
	}
}
