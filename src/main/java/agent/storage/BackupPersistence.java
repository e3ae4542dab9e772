/*
 * Extends PersistentDataManager so that every persistData call first runs the injected
 * MigrationWorker and then defers to the base class with the same arguments. The takeOwnership
 * override copies the storage directory into a temporary tree next to the app's files directory,
 * copies that tree back over the storage directory, and then deletes the temporary tree. On an
 * IOException it still deletes the temporary tree and only logs the error, so takeOwnership
 * returns normally either way. The temporary path is rebuilt from the Context each time it is
 * needed rather than stored.
 */
package agent.storage;

import android.content.Context;

import com.google.inject.Inject;

import app.control.CommandRunner;
import app.messagebus.MessageBus;
import app.migration.MigrationWorker;
import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.storage2.PathProvider;

import app.devicestorage.StorageOperations;
import app.devicestorage.SyncPathRegistry;

import app.util2.ApplicationInfoAccessor;
import app.util2.FileLocation;
import app.util2.StreamOpener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BackupPersistence extends PersistentDataManager {

    private static final String tempBackupName = "temp_backup";

    private static final Logger log = LoggerFactory.getLogger(BackupPersistence.class);

    private final StorageOperations storageLocator;

    private final String storageDir;

    private final Context context;

    private final MigrationWorker ownershipGuard;

    @Inject
    BackupPersistence(
            Context context,
            @DataFileName String dataFileName,
            @StorageDirectory String storageDir,
            CommandRunner commandRunner,
            PathProvider pathProvider,
            FileStoreApi fileStoreApi,
            FileOperationsApi fileOperationsApi,
            MessageBus messageBus,
            StreamOpener streamOpener,
            ApplicationInfoAccessor applicationInfoAccessor,
            StorageOperations storageLocator,
            SyncPathRegistry syncPathRegistry,
            FileLocation pathResolver,
            MigrationWorker ownershipGuard) {

        super(
                context,
                dataFileName,
                storageDir,
                commandRunner,
                pathProvider,
                fileStoreApi,
                fileOperationsApi,
                messageBus,
                streamOpener,
                applicationInfoAccessor,
                storageLocator,
                syncPathRegistry,
                pathResolver
        );

        this.storageLocator = storageLocator;
        this.storageDir = storageDir;
        this.context = context;
        this.ownershipGuard = ownershipGuard;
    }

    private void discardTempBackup() {

        storageLocator.deleteTree(tempBackupPath());
    }

    /**
     * Example: a files directory of /data/data/pkg/files gives /data/data/pkg/temp_backup, a
     * sibling of files rather than a child of it.
     */
    private String tempBackupPath() {

        return context.getFilesDir().getParent() + File.separatorChar + tempBackupName;
    }

    @Override
    public boolean persistData(PersistenceStatus2 persistenceStatus, List<String> backupPaths) {

        // Runs before the base persistence so its work is finished first; an exception thrown here
        // ends persistData before the base call happens.
        ownershipGuard.process();

        return super.persistData(persistenceStatus, backupPaths);
    }

    @Override
    protected void takeOwnership() {
        try {

            log.debug("taking ownership ... start");

            // Copy the storage directory out to a temporary location and back again
            storageLocator.copyTree(storageDir, tempBackupPath());
            storageLocator.copyTree(tempBackupPath(), storageDir);
            // Deletion waits until the copy back has returned; if either copy throws, control
            // skips to the catch block, which deletes the tree instead.
            discardTempBackup();

            log.debug("taking ownership ... done");

        } catch (IOException ex) {

            // Clears whatever the failed copy left behind; the exception is then logged and
            // swallowed rather than rethrown.
            discardTempBackup();

            log.error("failed to create temp backup", ex);
        }

    }
}
