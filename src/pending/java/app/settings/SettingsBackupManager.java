/*
 * Copies the settings database and its journal to settings_backup and can swap that backup back
 * in. backupDatabase deletes old backup files, closes the live database, copies the files, records
 * the version in BackupSettingsStore and reopens the database. The static restoreFromBackup needs
 * only a Context. It checks both databases with DatabaseChecker and requires
 * BaseView.updateCriticalData to succeed. Then it moves the live database to a temp name, moves
 * the backup into its place, and moves the original back if that step fails. Failed deletes and
 * copies during backup are logged and published as error messages on the MessageBus.
 */
package app.settings;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import agent.storage.BackupPath;

import app.messagebus.MessageBus;
import app.storage2.FileOperationsApi;
import app.util2.FileLocation;

import comm.messages.LogEventType;

import database.DatabaseHelper;

import ds.message.LogLevel;

final class SettingsBackupManager {
    private static final Logger LOG = LoggerFactory.getLogger(SettingsBackupManager.class);
    private static final String ERR_DELETE_JOURNAL = "Could not delete previous backup settings-journal db";
    private static final String ERR_DELETE_BACKUP = "Could not delete previous backup settings db";
    private static final String ERR_BACKUP_UPGRADE = "Failed to backup db on upgrade";
    /** Name of the backup copy of the settings database. */
    static final String BACKUP_DB_NAME = "settings_backup";
    static final String JOURNAL_SUFFIX = "-journal";
    private static final String TEMP_DB_NAME = "settings_temp";

    /**
     * This is injected under the BackupPath qualifier and stored as the database version after
     * each backup.
     */
    private final Integer dbVersion;
    private final BackupSettingsStore backupStore;
    private final FileOperationsApi fileManager;
    private final MessageBus errorReporter;
    private final DatabaseHelper database;
    private final FileLocation directoryProvider;

    @Inject
    SettingsBackupManager(BackupSettingsStore backupStore,
            FileOperationsApi fileManager,
            @BackupPath Integer dbVersion,
            DatabaseHelper database,
            FileLocation directoryProvider,
            MessageBus errorReporter) {
        this.backupStore = backupStore;
        this.fileManager = fileManager;
        this.dbVersion = dbVersion;
        this.errorReporter = errorReporter;
        this.database = database;
        this.directoryProvider = directoryProvider;
    }

    /**
     * This does nothing unless a backup file exists. The version stored at the last backup, or the
     * default, is then used to open both databases.
     */
    static void restoreFromBackup(Context context, BackupSettingsStore store) {
        File backupDb = context.getDatabasePath(BACKUP_DB_NAME);
        if (!backupDb.exists()) {
            LOG.info("No db backup to restore.");
            return;
        }

        int dbVersion = store.getDbVersion();
        // The live database is checked first, then the backup, so a hot journal left with either
        // is removed before any files move.
        DatabaseChecker.checkDatabase(context, "settings", dbVersion);
        DatabaseChecker.checkDatabase(context, BACKUP_DB_NAME, dbVersion);

        LOG.info("Attempting to restore settings_backup to settings db.");
        // If the critical data cannot be written into the backup, the method returns before
        // anything is moved, and both databases stay where they are.
        if (!BaseView.updateCriticalData(context, store)) {
            LOG.error("Failed to update backup db with critical data. It is unsafe to recover from backup.");
            return;
        }
        // the current database is moved into a cleaned temp location
        // and kept there as a restore point in case the backup cannot be used
        DbFile tempLocation = new DbFile(context.getDatabasePath(TEMP_DB_NAME));
        // Any leftover temp copy is cleared first so the move has a free target.
        tempLocation.delete();
        DbFile settingsDB = new DbFile(context.getDatabasePath("settings"));
        if (settingsDB.moveTo(tempLocation)) {
            // try to replace all files with backup copy
            DbFile backupLocation = new DbFile(backupDb);
            if (backupLocation.moveTo(settingsDB)) {
                LOG.info("The db is restored from the backup successfully.");
                // The temp copy is deleted only once the backup is in place. The restored database
                // is then checked again.
                tempLocation.delete();
                DatabaseChecker.checkDatabase(context, "settings", dbVersion);
            } else {
                // revert settingsDb on failure and move on with a current db
                if (tempLocation.moveTo(settingsDB)) {
                    LOG.info("The original settings db is restored");
                } else {
                    LOG.error("Failed to restore settings db");
                }
            }
        } else {
            // Nothing has moved at this point, so the backup remains for a later attempt.
            LOG.error("Failed to rename current db to temp db. Skip the backup restore.");
        }
    }

    void backupDatabase() {
        File settings = directoryProvider.resolve("settings");
        File backupSettings = directoryProvider.resolve(BACKUP_DB_NAME);
        // A failed delete is reported, but the method still goes on to copy over the old backup.
        if (backupSettings.exists()) {
            boolean deleted = backupSettings.delete();
            if (!deleted) {
                LOG.error(ERR_DELETE_BACKUP);
                errorReporter.publish(DsMessage.create(ERR_DELETE_BACKUP, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
            }
        }

        // The journal is found as a sibling of the database file with the same "-journal" suffix
        // that DatabaseChecker uses.
        File settingJournal = new File(settings.getParentFile(), "settings" + JOURNAL_SUFFIX);

        File backupSettingsJournal = new File(backupSettings.getParentFile(), BACKUP_DB_NAME + JOURNAL_SUFFIX);
        if (backupSettingsJournal.exists()) {
            boolean deleted = backupSettingsJournal.delete();
            if (!deleted) {
                LOG.error(ERR_DELETE_JOURNAL);
                errorReporter.publish(DsMessage.create(ERR_DELETE_JOURNAL, LogEventType.CUSTOM_MESSAGE,
                        LogLevel.ERROR));
            }
        }

        // The database is closed so its files are copied while this helper does not hold them
        // open; open() below always runs afterwards.
        database.close();

        try {
            LOG.info("Copying the db.");
            fileManager.copyFile(settings.getCanonicalPath(), backupSettings.getCanonicalPath());
            // The journal is copied only if it exists, so a backup may consist of the database
            // file alone.
            if (settingJournal.exists()) {
                LOG.info("Copying the db journal.");
                fileManager.copyFile(settingJournal.getCanonicalPath(),
                        backupSettingsJournal.getCanonicalPath());
            }
        } catch (IOException e) {
            LOG.error(ERR_BACKUP_UPGRADE, e);
            errorReporter.publish(DsMessage.create(ERR_BACKUP_UPGRADE, LogEventType.CUSTOM_MESSAGE, LogLevel.ERROR));
        }
        // This runs whether or not the copy succeeded, so the stored version always matches the
        // latest attempt.
        backupStore.setDbVersion(dbVersion);
        database.open();
        LOG.info("End DB backup {}", database);
    }
}
