/*
 * Runs application data backup or restore, described by a KeyValueStore, as a task on an execution
 * pipeline. backup and restore each wrap the work in a SimpleTask. The task parses the entries,
 * calls the backup manager once per entry, and collects the packages whose call threw
 * ApplicationControlManagerException. A failure never stops the remaining entries. If any failed,
 * one error message listing them is sent on the message bus.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.feature.FeatureException;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import ds.message.LogLevel;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import comm.messages.LogEventType;

import execution.Pipeline;
import execution.SimpleTask;

public class BackupApplicationDataProcessor {

    private final ApplicationDataBackupManager applicationDataBackupManager;

    private final Pipeline executionPipeline;

    private final MessageBus messageBus;

    @Inject
    public BackupApplicationDataProcessor(final Pipeline executionPipeline,
                                          final ApplicationDataBackupManager applicationDataBackupManager, MessageBus messageBus) {
        this.executionPipeline = executionPipeline;
        this.applicationDataBackupManager = applicationDataBackupManager;
        this.messageBus = messageBus;
    }

    /**
     * Each entry's failure is only recorded by package name, so one bad package does not block the
     * others. The exception itself is dropped.
     */
    private void backupApplicationDataBackup(final KeyValueStore data) {
        ApplicationBackupSettings applicationBackupSettings = ApplicationBackupSettings.fromKetValueString(data);
        List<String> appWithWarnings = new ArrayList<>();
        for (BackupEntry backupEntry : applicationBackupSettings.getBackupEntryList()) {
            try {
                applicationDataBackupManager.backupApplicationData(backupEntry.getPackageName(), backupEntry.getFileName());
            } catch (ApplicationControlManagerException ex) {
                appWithWarnings.add(backupEntry.getPackageName());

            }
        }
        // No message is sent when every entry succeeded.
        if (!appWithWarnings.isEmpty()) {
            messageBus.sendMessage(buildMessageForDs(appWithWarnings));
        }
    }


    /**
     * The text is the prefix followed by each package name and a newline, with nothing between the
     * prefix and the first name. For example, [a, b] gives "Failed to backup apps:a\nb\n". The
     * result goes out as a DEVICE_ERROR event at ERROR level, and restore failures use the same
     * text.
     */
    private static Message2 buildMessageForDs(final List<String> appWithWarning) {
        StringBuilder message = new StringBuilder("Failed to backup apps:");
        for (String appWithIssue : appWithWarning) {
            message.append(appWithIssue);
            message.append('\n');
        }
        return DsMessage.create(message.toString(), LogEventType.DEVICE_ERROR, LogLevel.ERROR);

    }

    /**
     * Mirrors the backup path entry by entry, calling restoreApplicationData and gathering failed
     * packages in the same way.
     */
    private void restoreApplicationDataBackup(final KeyValueStore data) {
        ApplicationBackupSettings applicationBackupSettings = ApplicationBackupSettings.fromKetValueString(data);
        List<String> appWithWarnings = new ArrayList<>();
        for (BackupEntry backupEntry : applicationBackupSettings.getBackupEntryList()) {
            try {
                applicationDataBackupManager.restoreApplicationData(backupEntry.getPackageName(), backupEntry.getFileName());
            } catch (ApplicationControlManagerException ex) {
                appWithWarnings.add(backupEntry.getPackageName());
            }
        }
        if (!appWithWarnings.isEmpty()) {
            messageBus.sendMessage(buildMessageForDs(appWithWarnings));
        }
    }

    /**
     * Only hands a task to the pipeline and returns. The data reference is captured by the task,
     * and the backup runs when the pipeline executes it.
     */
    public void backup(final KeyValueStore data) {
        executionPipeline.execute(new SimpleTask<BackupApplicationDataProcessor, FeatureException>() {
            @Override
            protected void executeInternal() {
                backupApplicationDataBackup(data);
            }
        });
    }

    /**
     * Same hand-off as backup, with the restore path inside the task.
     */
    public void restore(final KeyValueStore data) {
        executionPipeline.execute(new SimpleTask<BackupApplicationDataProcessor, FeatureException>() {
            @Override
            protected void executeInternal() {
                restoreApplicationDataBackup(data);
            }
        });
    }
}
