/*
 * Gives the cloud scanner access to platform and configuration services: the installed-application
 * list, an emptiness test for paths, the antivirus config's per-file filter, and a message-bus
 * report that a scan found nothing.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.util2.StringUtils;

import ds.message.LogLevel;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigCache;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class BdCloudScannerHelper {

    private final Context context;
    private final AntivirusConfigCache antivirusConfigCache;
    private final MessageBus messageBus;

    @Inject
    public BdCloudScannerHelper(Context context, MessageBus messageBus, AntivirusConfigCache antivirusConfigCache) {
        this.messageBus = messageBus;
        this.context = context;
        this.antivirusConfigCache = antivirusConfigCache;
    }

    protected Queue<ApplicationInfo> getInstalledApplications() {
        final PackageManager applicationManager = context.getPackageManager();
        // Copied into a concurrent queue so that scanner workers can poll it in parallel. Flags 0
        // request no extra application data.
        return new ConcurrentLinkedQueue<>(applicationManager.getInstalledApplications(0));
    }

    boolean isEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    void sendMessageToDs() {
        String dsMessageString = context.getString(R.string.antivirus_scan_completed_Found_malware);
        // Both counts are zero. In ScanManagerListener the first placeholder is the file count and
        // the second is the application count.
        messageBus.send(DsMessage.create(String.format(dsMessageString, 0, 0),
                LogEventType.CUSTOM_MESSAGE, LogLevel.INFO));
    }

    boolean shouldScanFile(String path) {
        return antivirusConfigCache.shouldScanFile(path);
    }
}
