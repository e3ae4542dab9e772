/*
 * Builds debug-report zip archives from injected log collectors. The archive is then uploaded,
 * reported through a notification, or handed on through a caller's callback. Every public entry
 * point submits its work to the injected executor, so callers return at once and archiving happens
 * on that executor's thread. saveReportItems is the shared core: it merges the core and extra
 * collector sets, filters them, runs each collector, zips the ones that succeeded through
 * ReportFileHelper, and then clears them. Progress and outcome go to the message bus through
 * notifyReportSending and notifyReportResult, which subclasses override to add their own signals.
 */
package app.debugreport;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import app.accounts.ConnectionSettings;
import app.catalog.detection.DatabaseCollector;
import app.catalog.detection.KioskDataFolder;
import app.catalog.detection.LogCollector;
import executors.ExecutorQualifier;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.storage2.PathProvider;
import app.support.sftp.DebugReportUploader;
import app.util2.DateUtils2;
import app.util2.KeyValueStore;
import app.util2.StreamUtils;
import comm.messages.NotificationSender;
import comm.messages.NotifyType;

import kotlin.jvm.functions.Function1;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import static com.google.common.collect.Lists.newArrayList;

public class DebugReportManagerImpl implements DebugReportManager {
	public static final String FILE_REFERENCE_ID_KEY = "FileReferenceId";
	public static final String STATUS_KEY = "Status";
	/**
	 * Upper bound for a finished archive, 100 × 1024 × 1024 = 104,857,600 bytes; checkFileStatus
	 * deletes larger files and reports them as Failed.
	 */
	public static final long MAX_FILE_SIZE = 100L * 1024 * 1024;
	public static final String COMPLETED = "Completed";
	public static final String FAILED = "Failed";
	private static final Logger LOGGER = LoggerFactory.getLogger(DebugReportManagerImpl.class);

	private final EnrollmentManager agentManager;
	private final ConnectionSettings connectionSettings;
	private final ExecutorService executor;
	private final DebugReportUploader ftpUploader;
	private final MessageBus messageBus;
	private final NotificationSender commNotifyMsgSender;
	/**
	 * Extra collectors from the unqualified set binding; they join a run only when it is not
	 * limited to core items.
	 */
	private final Set<LogCollector> reportItems;
	/**
	 * Collectors bound with CoreReportItemsQualifier; every run starts from these before
	 * filtering.
	 */
	private final Set<LogCollector> coreReportItems;
	/**
	 * Read once at construction; serves as the archiver's working folder and as the prefix of the
	 * upload zip path.
	 */
	private final String tmpFolder;
	private final String reportName;

	@Inject
	public DebugReportManagerImpl(Context context,
								  PathProvider environment,
								  EnrollmentManager agentManager,
								  ConnectionSettings connectionSettings,
								  @ExecutorQualifier ExecutorService executor,
								  DebugReportUploader ftpUploader,
								  MessageBus messageBus,
								  NotificationSender commNotifyMsgSender,
								  Set<LogCollector> reportItems,
								  @CoreReportItemsQualifier Set<LogCollector> coreReportItems) {

		this.agentManager = agentManager;
		this.connectionSettings = connectionSettings;
		this.executor = executor;
		this.ftpUploader = ftpUploader;
		this.messageBus = messageBus;
		this.commNotifyMsgSender = commNotifyMsgSender;
		this.reportItems = reportItems;
		this.coreReportItems = coreReportItems;

		tmpFolder = environment.getTmpDirectory();
		reportName = context.getString(R.string.agent_debug_report);
	}

	@Override
	public Set<String> getItemNames() {
		// Names from both sets go into one HashSet, so a name reported by both a core and an extra
		// collector appears only once.
		final Set<String> items = new HashSet<String>(coreReportItems.size() + reportItems.size());

		items.addAll(Lists.transform(newArrayList(coreReportItems), new Function<LogCollector, String>() {

			@Override
			public String apply(final LogCollector input) {
				return input.getName2();
			}
		}));

		items.addAll(Lists.transform(newArrayList(reportItems), new Function<LogCollector, String>() {

			@Override
			public String apply(final LogCollector input) {
				return input.getName2();
			}
		}));

		return items;
	}

	@Override
	public void sendReport() {
		// The caller gets no result; progress and outcome arrive later as message-bus
		// notifications.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				dumpAndSendReport();
			}
		});
	}

	@Override
	public void dumpReportAndNotify(final String filePath,
									final String password,
									final boolean isDatabaseEnabled,
									final boolean isMediaEnabled,
									final boolean isTextEnabled) {

		executor.submit(new Runnable() {
			@Override
			public void run() {
				// false lets both core and extra collectors through, and the filter below then
				// chooses by collector type.
				saveReportItems(filePath, false, new Function1<LogCollector, Boolean>() {
					@Override
					public Boolean invoke(LogCollector logCollector) {
						// Database collectors follow the database flag, and kiosk data and media
						// listings follow the media flag. Every other collector, core ones
						// included, follows the text flag.
						if (logCollector instanceof DatabaseCollector) {
							return isDatabaseEnabled;
						} else if (logCollector instanceof KioskDataFolder || logCollector instanceof MediaListCollector) {
							return isMediaEnabled;
						} else {
							return isTextEnabled;
						}
					}
				}, password);

				final KeyValueStore bodyExtras = new KeyValueStore();
				// The reference id is the archive's bare name, e.g. "tmp/report42.zip" gives
				// "report42". The status is checked after saving, so it sees the written file.
				bodyExtras.putString(FILE_REFERENCE_ID_KEY, ReportFileHelper.getFileReferenceId(filePath));
				bodyExtras.putString(STATUS_KEY, ReportFileHelper.getStatus(filePath));
				commNotifyMsgSender.trySendNotification(NotifyType.AGENT_LOG_UPDATE_NOTIFY, bodyExtras);
			}
		});
	}

	@Override
	public void dumpReportFiltered(final String filePath, final boolean isCoreEnabled,
								   final Function1<? super LogCollector, Boolean> isEnabled,
								   final Runnable onFinish) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// No password is passed here. onFinish runs on the executor thread once saving
				// returns, and it is not reached if saving throws.
				saveReportItems(filePath, isCoreEnabled, isEnabled, null);
				onFinish.run();
			}
		});
	}

	/**
	 * Public and overridable, and dumpAndSendReport calls it through dynamic dispatch, so subclass
	 * overrides take part in every upload run; the payload is the enum name, e.g. REPORT_SENT.
	 */
	public void notifyReportResult(boolean isSuccess) {
		messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.send.debug.report", (isSuccess ? ReportStatus.REPORT_SENT : ReportStatus.REPORT_FAILED).toString()));
	}

	public void notifyReportSending() {
		messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.send.debug.report", ReportStatus.REPORT_SENDING.toString()));
	}

	private void saveReportItems(final String zipFilePath, final boolean onlyCoreItems,
								 final Function1<? super LogCollector, Boolean> isEnabled, final String passKey) {
		// Remove duplicates.
		final Set<LogCollector> itemsCollection = new HashSet<LogCollector>(coreReportItems);
		// With onlyCoreItems true the archive holds only core collectors, which still pass through
		// isEnabled.
		if (!onlyCoreItems) {
			itemsCollection.addAll(reportItems);
		}

		final List<LogCollector> items = new ArrayList<LogCollector>();
		for (final LogCollector item : itemsCollection) {
			// The filter runs after merging, so a collector present in both sets is checked once.
			if (isEnabled.invoke(item)) {
				items.add(item);
			}
		}

		final List<LogCollector> success = new ArrayList<LogCollector>();
		for (final LogCollector item : items) {
			item.setEnabled(onlyCoreItems);
			try {
				// If collect throws, the message goes to Preconditions.fail and the collector is
				// recorded so it can be dropped below.
				item.collect();
			} catch (final Exception exception) {
				Preconditions.fail("Failed to create " + item.getClass().getSimpleName() + " skipping: " + exception.getMessage());
				success.add(item);
			}
		}
		// Items that failed to collect are left out of the archive.
		items.removeAll(success);

		// Only collectors whose collect call returned normally are written; passKey is null on the
		// upload and filtered paths.
		ReportFileHelper.saveItems(tmpFolder, zipFilePath, items, passKey);

		// clear runs only for archived collectors, and only after the zip is written, so their
		// gathered data is still there while archiving.
		for (final LogCollector item : items) {
			item.clear();
		}
	}

	private void dumpAndSendReport() {
		// Sent before any work, so listeners see REPORT_SENDING even when later steps fail.
		notifyReportSending();

		// The zip lies directly in the temporary folder and is named after the localized report
		// string; no separator is added between the two.
		final String zipPath = tmpFolder + reportName + ".zip";
		boolean isSuccess = false;
		try {
			saveReportItems(zipPath, false, new Function1<LogCollector, Boolean>() {
				@Override
				public Boolean invoke(LogCollector logCollector) {
					return true;
				}
			}, null);

			final String fileName = buildZipFileName();
			isSuccess = ftpUploader.upload(zipPath, fileName);
		} finally {
			// This runs whether saving or uploading throws. isSuccess stays false unless upload
			// returned true, and the local zip is deleted every time, because the remote copy uses
			// the separate built name.
			notifyReportResult(isSuccess);
			deleteFile(zipPath);
		}
	}

	/**
	 * Builds agentType_site_stamp_deviceId.zip, with empty parts for absent values; e.g. with the
	 * socket enabled, site "North Site" and id "A-1", it gives "debug_North_Site_<stamp>_A_1.zip",
	 * and without the socket the name starts with "_".
	 */
	private String buildZipFileName() {
		final String dateStampString = DateUtils2.formatDate(new Date());
		final Optional<String> deviceId = connectionSettings.getDeviceId();
		final String devId = (deviceId.isPresent()) ? deviceId.get() : "";

		final Optional<String> siteName = connectionSettings.getSiteName();
		final String site = (siteName.isPresent()) ? siteName.get() : "";

		final String agentType = agentManager.isSocketEnabled() ? "debug" : "";
		final String fileName = agentType + "_" + site + "_" + dateStampString + "_" + devId + ".zip";

		// Spaces, dashes and colons, including any in the date stamp, all become underscores.
		return fileName.replace(' ', '_').replace('-', '_').replace(':', '_');
	}

	private void deleteFile(String filePath) {
		// A failed delete is only logged; File.delete also returns false when the file is already
		// gone.
		if (!new File(filePath).delete()) {
			LOGGER.warn("Failed to delete {}", filePath);
		}
	}

	/**
	 * Shared instance that the static ReportFileHelper methods delegate to.
	 */
	public static final ReportFileHelper companion = new ReportFileHelper();

	public static final class ReportFileHelper {
		private ReportFileHelper() { }

		public static final String getFileReferenceId(String path) {
			return companion.normalizePath(path);
		}

		public static final String getStatus(String path) {
			return companion.checkFileStatus(path);
		}

		public static final void saveItems(String tmpFolder, String zipFilePath,
										   Iterable<? extends LogCollector> items, String passKey) {
			companion.writeItemsToZip(tmpFolder, zipFilePath, items, passKey);
		}

		// File name without its directory and extension.
		private String normalizePath(String path) {
			// E.g. "logs/report.tar.gz" gives "report.tar", because only the last dot is cut; a
			// path with no separator or no dot keeps that part whole.
			final int separatorIndex = path.lastIndexOf(File.separator);
			final String fileName = separatorIndex == -1 ? path : path.substring(separatorIndex + File.separator.length());
			final int extensionIndex = fileName.lastIndexOf(".");
			return extensionIndex == -1 ? fileName : fileName.substring(0, extensionIndex);
		}

		private String checkFileStatus(String path) {
			File file = new File(path);
			// A missing file and an oversized file both give Failed; a file of exactly
			// MAX_FILE_SIZE bytes still counts as Completed.
			if (!file.exists()) {
				LOGGER.debug("File " + path + " not found");
				return FAILED;
			} else if (file.length() > MAX_FILE_SIZE) {
				LOGGER.debug("File " + path + " exceeds max allowed size");
				// Oversized archives are deleted here; if the delete fails it is only logged, and
				// the result is Failed either way.
				boolean success = file.delete();
				if (!success) {
					LOGGER.debug("Failed to delete " + path);
				}
				return FAILED;
			} else {
				return COMPLETED;
			}
		}

		private void writeItemsToZip(String tmpFolder, String zipFilePath,
									 Iterable<? extends LogCollector> items, String passKey) {
			ZipArchiver zipArchiver = null;

			// The archiver logs the items it fails to add; any other failure is logged here and not
			// rethrown, so callers go on and check the file afterwards.
			try {
				zipArchiver = ZipArchiver.open(zipFilePath, passKey);
				zipArchiver.addItems(tmpFolder, items);
			} catch (RuntimeException exception) {
				LOGGER.error("file [{}] not found", zipFilePath, exception);
			} finally {
				StreamUtils.closeQuietly(zipArchiver);
			}
		}
	}
}
