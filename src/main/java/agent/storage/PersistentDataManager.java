/*
 * Moves the agent's data folders and settings database into a persistent storage directory and
 * replaces each original folder with a symbolic link to its copy. The constructor fills the folder
 * list from SyncPathRegistry, and persistData is the entry point. Depending on the status,
 * persistData either only syncs backup items, or copies folders and the database and then reuses a
 * valid persistent instance or wipes and rebuilds it. An instance is valid when its directory
 * exists, is writable (or can be made so with chown and chmod through CommandRunner), and holds
 * the database. includeFolders separately links any folder that ls -l does not report as linked.
 */
package agent.storage;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import app.devicestorage.StorageOperations;
import app.devicestorage.SyncPathRegistry;

import app.control.CommandRunner;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;
import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.storage2.PathProvider;
import app.util2.ApplicationInfoAccessor;
import app.util2.FileLocation;
import app.util2.SecurePreferences;
import app.util2.StreamOpener;

import packager.PackageBackupPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.lang.String.format;

class PersistentDataManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PersistentDataManager.class);

    private final Context context;
    private final String dataFileName;
    private final String storageDirectory;
    private final CommandRunner commandRunner;
    private final PathProvider pathProvider;
    private final FileStoreApi fileStore;
    private final FileOperationsApi fileOps;
    private final MessageBus messageBus;

    private final StreamOpener streamOpener;
    private final ApplicationInfoAccessor appInfo;
    private final StorageOperations storageOps;
    private final FileLocation fileLocation;
    /**
     * Every copy, link, check and sync step iterates this list. Each entry's last path component
     * becomes its subfolder name inside storageDirectory.
     */
    private final Collection<String> folders = new ArrayList<>();

    @Inject
    PersistentDataManager(final Context context,
                          @DataFileName final String dataFileName,
                          @StorageDirectory final String storageDirectory,
                          final CommandRunner commandRunner,
                          final PathProvider pathProvider,
                          final FileStoreApi fileStore,
                          final FileOperationsApi fileOps,
                          final MessageBus messageBus,
                          final StreamOpener streamOpener,
                          final ApplicationInfoAccessor appInfo,
                          final StorageOperations storageOps,
                          final SyncPathRegistry syncPathRegistry,
                          final FileLocation fileLocation) {

        this.context = context;
        this.dataFileName = dataFileName;
        this.storageDirectory = storageDirectory;
        this.commandRunner = commandRunner;
        this.pathProvider = pathProvider;
        this.fileStore = fileStore;
        this.fileOps = fileOps;
        this.messageBus = messageBus;
        this.streamOpener = streamOpener;
        this.appInfo = appInfo;
        this.storageOps = storageOps;
        this.fileLocation = fileLocation;
        // Filling the list here means it is complete before any public method runs; no other code
        // in this class adds to it.
        syncPathRegistry.collectFolders(folders);
    }

    /**
     * Copies one folder into storageDirectory under its own name, then swaps the original for a
     * link. If the copy throws IOException, the link step is skipped, so the original is not
     * deleted without a copy.
     */
    private void persistFolder(final String targetFolder) {
        try {
            fileOps.copyRecursively(new File(targetFolder), new File(storageDirectory, new File(targetFolder).getName()));
            LOGGER.debug("Creating symbolic link for [{}]", targetFolder);
            createSymbolicLink(targetFolder);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            LOGGER.error("Failed to persist folder, thread interrupted", e);
        } catch (IOException e) {
            LOGGER.error("Failed to persist folder [{}] on upgrade", targetFolder, e);
        }
    }


    /**
     * The source is the absolute path from fileLocation. The target is dataFileName inside the
     * persistent database directory; with the base module's binding, that is <database directory
     * of storageDirectory>/settings.
     */
    private void copyDatabase() {
        final String srcDb = fileLocation.getAbsolutePath2();
        final String targetDb = new StringBuilder(storageOps.getDatabaseDirectory(storageDirectory))
                .append(File.separatorChar)
                .append(dataFileName)
                .toString();

        try {
            final boolean isSrcDbExists  = new File(srcDb).exists();
            final boolean isTargetDbExists = new File(targetDb).exists();

            // Copies only when there is a source and no target yet, so an existing persistent
            // database is never overwritten. A missing source also lands in the else branch.
            if (isSrcDbExists && !isTargetDbExists) {
                LOGGER.debug("copying database file src {}, dest {} ", srcDb, targetDb);
                fileOps.copyFile(srcDb, targetDb);
            } else {
                LOGGER.debug("target db exists ");
            }

        } catch (IOException e) {
            LOGGER.error("copy database: {} --> {}, err =[{}]", srcDb, targetDb, e);
        }
    }

    /**
     * The try wraps the whole loop, so the first IOException stops the copy of every remaining
     * folder.
     */
    private void copyFolders(final Iterable<String> folders) {
        try {
            for (final String folder : folders) {
                final File folderToPersist = new File(folder);
                final File destFile = new File(storageDirectory, folderToPersist.getName());
                fileOps.copyRecursively(folderToPersist, destFile);
            }
        } catch (IOException e) {
            LOGGER.error("copy folder: {} --> {}, err =[{}]", fileLocation.getParentPath(), storageDirectory, e);
        }

    }

    /**
     * Like copyFolders, one IOException or interrupt ends the loop, which leaves later folders
     * unlinked.
     */
    private void restoreLinks() {
        try {
            for (final String folder : folders) {
                createSymbolicLink(folder);
            }
        } catch (InterruptedException e) {
            LOGGER.error("failed with err", e);
        } catch (IOException e) {
            LOGGER.error("failed with err", e);
        }
    }

    /**
     * Makes sure the persistent counterpart exists, deletes the original, then points the original
     * path at the copy. Example: folder /data/x/files with storageDirectory
     * /enterprise/usr/mobicontrol runs ln -s /enterprise/usr/mobicontrol/files /data/x/files.
     */
    private void createSymbolicLink(final String folder) throws IOException, InterruptedException {
        final File srcFolder = new File(folder);
        final File destFolder = new File(storageDirectory, srcFolder.getName());

        // If the counterpart can neither be found nor created, the method returns before deleting
        // anything, so the original stays in place.
        if (!destFolder.exists()) {
            if (!destFolder.mkdirs()) {
                return;
            }
        }
        // remove the original folder so the link can take its place
        fileStore.deleteRecursively(srcFolder);
        final Process linkProcess = Runtime.getRuntime().exec("ln -s " + destFolder.getPath() + " " + srcFolder.getPath());
        try {
            // Waiting ensures the link exists before the next folder or step; destroy in finally
            // releases the process even on interrupt. The exit code of ln is not read.
            linkProcess.waitFor();
        } finally {
            linkProcess.destroy();
        }
    }

    /**
     * Rebuilds the instance from scratch: removeLegacy deletes the whole storage directory, then
     * the database directory is recreated and folders are linked and synced.
     */
    private void createPersistentInstance(final List<String> backUpSelectedItems) {
        LOGGER.debug("start  ");
        removeLegacy();
        // Every remaining step is skipped when mkdirs reports false.
        if (createPersistentDir()) {
            storageOps.prepareDirectory(storageDirectory);
            restoreLinks();
            storageOps.syncBackupItems(backUpSelectedItems, storageDirectory, folders);
            LOGGER.debug("finished ... success ");
        }
    }

    /**
     * The directory must be accessible and the database file present; missing folders only log a
     * warning inside verifyDatabase.
     */
    private boolean isPersistentInstanceValid() {
        return isAccessible() && verifyDatabase();
    }

    /**
     * Runs chown, then chmod only if chown succeeded. Example: uid 10123 gives chown -R
     * 10123.10123 <dir>, then u+rwX,o-rwx gives the owner read and write (plus execute on
     * directories) and removes all access for others.
     */
    private boolean grantAccess() {
        LOGGER.debug("get persistent data access right ... ");
        final int appUid = appInfo.getUid();
        final String owner = new StringBuilder().append(appUid).append(".").append(appUid).toString();
        final boolean result = commandRunner.run(format("chown -R %s %s", owner, storageDirectory))
                && commandRunner.run(format("chmod -R u+rwX,o-rwx %s", storageDirectory));
        LOGGER.debug("get persistent data access right ... ");
        return result;
    }

  /**
   * Lists the parent directory and judges the first output line that contains the folder's name
   * with PackageBackupPaths.isLegacy. Because this is a substring match, a sibling whose name
   * contains this name can be the line that is judged. An IOException or no match yields false,
   * and includeFolders then persists the folder.
   */
  private boolean isLinked(final String folder) {
        try {

            final String folderPath = new File(folder).getParent();
            final String fileName = new File(folder).getName();

            final Process process = Runtime.getRuntime().exec("ls -l " + folderPath);

            try (final BufferedReader contentReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = contentReader.readLine();
                while (line != null) {
                    if (line.contains(fileName)) {
                        boolean isLinked = PackageBackupPaths.isLegacy(line);
                        LOGGER.debug("Symbolic link check for [{}]: {}", folder, isLinked);
                        return isLinked;
                    }
                    line = contentReader.readLine();
                }
            } finally {
                process.destroy();
            }
            LOGGER.debug("No entry found for folder [{}], assuming not linked.", folder);
            return false;

        } catch (IOException e) {
            LOGGER.error("Error checking symbolic link for folder [{}]", folder, e);
            return false;
        }
    }

    /**
     * Only the database file decides the result; each missing persistent folder is logged and
     * ignored.
     */
    private boolean verifyDatabase() {
        LOGGER.debug("start checking ... ");

        final File database = new File(storageOps.getDatabaseDirectory(storageDirectory), dataFileName);
        final boolean isDbExists = database.exists();

        for (final String folder : folders) {
            final File persistentFolder = new File(storageDirectory, new File(folder).getName());
            if (!persistentFolder.exists()) {
                LOGGER.warn("folder [{}] missing, ignore ", folder);
            }
        }

        if (!isDbExists) {
            LOGGER.error("database missing ... persistent data is INVALID");
        }

        LOGGER.debug("... done ");
        return isDbExists;
    }


    /**
     * Probes write access by creating and deleting a file named check in the database directory.
     */
    private boolean canWriteToPersistent() {
        boolean accessible;

        try {
            final File file = new File(storageOps.getDatabaseDirectory(storageDirectory), "check");
            // Yields false if either step fails, including when a check file is already there,
            // because createNewFile then returns false.
            accessible = file.createNewFile() && file.delete();
            LOGGER.debug("persistent data accessible  = [{}]", accessible);
        } catch (final IOException e) {
            accessible = false;
            LOGGER.error("failed to access persistent instance with err", e);
        }

        return accessible;
    }


    /**
     * mkdirs returns false both on failure and when the directory already exists, so callers treat
     * an existing directory like a failure.
     */
    private boolean createPersistentDir() {
        final File targetFolder = new File(storageOps.getDatabaseDirectory(storageDirectory));
        final boolean isCreated = targetFolder.mkdirs();
        LOGGER.debug("Target database:{} ,is created:{}", fileLocation.getParentPath(), isCreated);
        return isCreated;
    }

    private boolean persistentDirExists() {
        final File persistentDirectory = new File(storageDirectory);
        final boolean dirExists = persistentDirectory.exists();
        LOGGER.debug("data persistent found = [{}]", dirExists);
        return dirExists;
    }

    /**
     * grantAccess runs only when the directory exists and the write probe failed.
     */
    private boolean isAccessible() {
        return persistentDirExists() && (canWriteToPersistent() || grantAccess());
    }

    /**
     * The result of the delete is only logged; whether setup continues is decided afterwards by
     * createPersistentDir.
     */
    private void removeLegacy() {
        LOGGER.debug("force remove legacy persistence instance ");
        final boolean result = commandRunner.run(format("rm -r %s", storageDirectory));
        LOGGER.debug("result:{} ", result);
    }

    /**
     * persistData sends this after every non-maintenance run, whether it restored the instance or
     * rebuilt it.
     */
    private void sendRelocationDone() {
        messageBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.ZEBRA_RELOCATION_DONE"),
                MessageDispatchers.safeDispatcher());
    }

    /**
     * Only folders that isLinked reports as unlinked get copied and linked, so repeated calls
     * leave already linked folders untouched.
     */
    public void includeFolders() {
        for (final String folder : folders) {
            if (!isLinked(folder)) {
                LOGGER.error("Creating symbolic links for folder: {}", folder);
                persistFolder(folder);
            }
        }
    }

    /**
     * Returns true only when an existing valid instance was restored; the maintenance path and the
     * rebuild path both return false.
     */
    public boolean persistData(final PersistenceStatus2 status2, final List<String> backUpSelectedItems) {

        boolean result = false;

        // Maintenance only resyncs backup items. It does not finalize the directory or send the
        // relocation message.
        if (PersistenceStatus2.DATA_MAINTENANCE_REQUIRED == status2) {
            storageOps.syncBackupItems(backUpSelectedItems, storageDirectory, folders);
        } else {
            // DATA_PERSISTENCE_DONE skips the copy and goes straight to the validity check.
            // Example: a done status with a valid instance restores the links and returns true.
            if (PersistenceStatus2.NEW_AGENT_INSTANCE == status2 || PersistenceStatus2.DATA_PERSISTENCE_REQUIRED == status2) {
                LOGGER.debug("upgrade from non persistent version, creating persistent instance ...");
                copyFolders(folders);
                copyDatabase();
            }

            if (isPersistentInstanceValid()) {
                LOGGER.debug("found accessible persistent instance ... ");
                // The ownership script runs only when storageOps reports that the app does not
                // already own the directory.
                if (!storageOps.hasOwnership(storageDirectory)) {
                    takeOwnership();
                }

                LOGGER.debug("persistent instance - restore links  ... ");
                storageOps.prepareDirectory(storageDirectory);
                restoreLinks();
                // Runs after restoreLinks, once the original folder paths point at the persistent
                // copies.
                SecurePreferences.touchAllPreferences(context);
                storageOps.syncBackupItems(backUpSelectedItems, storageDirectory, folders);
                LOGGER.debug("persistent instance - restore success  ... ");
                result = true;
            } else {
                createPersistentInstance(backUpSelectedItems);
            }

            // Reached on both the restore path and the rebuild path.
            storageOps.finalizeDirectory(new File(storageDirectory));
            sendRelocationDone();
        }

        return result;
    }

    /**
     * Extracts moto_change_owner.sh, runs it with owner uid.uid and storageDirectory, and logs an
     * IOException at debug level.
     */
    protected void takeOwnership() {
        LOGGER.debug("taking ownership ... start ");
        String scriptFile = "";
        try {
            scriptFile = storageOps.extractScript("moto_change_owner.sh", pathProvider, streamOpener);
            final int appUid = appInfo.getUid();
            final String params = new StringBuilder().append(appUid).append(".").append(appUid).toString();
            final boolean result = commandRunner.run(format("sh %s %s %s", scriptFile, params, storageDirectory));

            LOGGER.debug("result :{}", result);
        } catch (final IOException e) {
            LOGGER.debug("error", e);
        } finally {
            // The script is deleted whenever extraction returned a path, even if the run failed;
            // an empty path means extraction threw, so there is nothing to delete.
            if (!TextUtils.isEmpty(scriptFile)) {
                final File file = new File(scriptFile);
                final boolean result = file.delete();
                LOGGER.debug("file deleted:{} ", result);
            }
        }
        LOGGER.debug("taking ownership ... done ");
    }
}
