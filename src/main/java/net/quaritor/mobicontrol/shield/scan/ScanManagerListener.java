/*
 * Receives scan progress and completion events. On completion it neutralizes every reported
 * malware application and file, stores the total infected count and duration, reports the counts
 * over the message bus, and then requests a device-info update.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;

import com.google.inject.Inject;

import ds.message.LogLevel;

import app.control.MessageType;

import java.util.List;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.FileHandler;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFile;
import net.quaritor.mobicontrol.shield.antivirus.ScanResults;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class ScanManagerListener implements ScanListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScanManagerListener.class);

    private final ScanStorageHelper scanStorageHelper;
    private final ApplicationHandler malwareApplicationHandler;
    private final FileHandler malwareFileHandler;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public ScanManagerListener(ScanStorageHelper scanStorageHelper,
            ApplicationHandler malwareApplicationHandler,
            FileHandler malwareFileHandler, MessageBus messageBus, Context context) {
        this.scanStorageHelper = scanStorageHelper;
        this.malwareApplicationHandler = malwareApplicationHandler;
        this.malwareFileHandler = malwareFileHandler;
        this.messageBus = messageBus;
        this.context = context;
    }

    /**
     * A null path gives a plain log line instead of one that prints "null".
     */
    private static void addLogForScanningFiles(String data) {
        if (data == null) {
            LOGGER.debug("- Scanning SD card");
        } else {
            LOGGER.debug("- Scanning SD card {}", data);
        }
    }

    @Override
    public void onProgressUpdate(ScanProgressEventType eventType, String data) {
        switch (eventType) {
            case SCAN_SCANNING_INSTALLED_APPS:
                LOGGER.debug("- Scanning {}", data);
                break;
            case SCAN_SCANNING_FILES:
                addLogForScanningFiles(data);
                break;
            case SCAN_CANCELED:
                LOGGER.debug("- Scan canceled");
                break;
            default:
                // Any other event type is only logged at info level, with no other effect.
                LOGGER.info("unknown progress event: {}", eventType);
                break;
        }
    }

    @Override
    public void onScanComplete(ScanResults result) {

        LOGGER.debug("- begin");

        // Applications are neutralized before files. Each handler call is made once per reported
        // item.
        final List<MalwareApplication> malwareApplications = result.getMalwareApplications();

        LOGGER.debug("- processing malware applications {}", malwareApplications.size());
        for (MalwareApplication application : malwareApplications) {
            malwareApplicationHandler.neutralize(application);
        }

        final List<MalwareFile> malwareFiles = result.getMalwareFiles();
        LOGGER.debug("- processing malware files {}", malwareFiles);
        for (MalwareFile malwareFile : malwareFiles) {
            malwareFileHandler.neutralize(malwareFile);
        }

        // The infected count is files plus applications; for example, 2 files and 1 application
        // store 3.
        scanStorageHelper.updateLastScanDetails(malwareFiles.size() + malwareApplications.size());

        String dsMessage = context.getString(R.string.antivirus_scan_completed_Found_malware);
        // Placeholder order is file count, then application count. BdCloudScannerHelper passes its
        // two zeros in the same order.
        messageBus.send(DsMessage.create(String.format(dsMessage, malwareFiles.size(), malwareApplications.size()),
                LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));

        // Sent after the scan details are stored, so the device info can carry the updated last
        // scan time.
        messageBus.sendMessage(MessageType.SEND_DEVICEINFO.asMessage());

        LOGGER.debug("- end");
    }

    @Override
    public void onScanStart() {

        LOGGER.debug("- Scan Starting");
    }
}
