/*
 * Implements PersistenceFeature for the Motorola setup. At construction it lists the directory
 * above the data location with ls -l to decide how far this agent's data is already persisted.
 * That status is fixed for the object's life: needsPersistence reads it, and reinforce acts on it
 * by copying folders into storageDirectory and linking the originals to the copies.
 * needsReinforcement reports whether a reinforce restored a valid instance, until
 * resetReinforcement clears it. Privileged commands go through PrivilegedCommandService, while ln
 * and ls run through Runtime.exec.
 */
package agent.storage;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.command.PrivilegedCommandService;

import app.devicestorage.StorageOperations;
import app.devicestorage.SyncPathRegistry;

import app.function.Function1;
import app.storage2.FileOperationsApi;
import app.storage2.FileStoreApi;
import app.storage2.PathProvider;
import app.util2.ApplicationInfoAccessor;
import app.util2.FileLocation;
import app.util2.LineReader;
import app.util2.SecurePreferences;
import app.util2.StreamOpener;
import app.util2.StringUtils;

import app.stream.FluentStream;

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
import static java.lang.String.valueOf;

public class PersistentInstanceManager implements PersistenceFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(PersistentInstanceManager.class);

    private static final String LINK_PREFIX = "l";

    private final Context context;
    private final String dataFileName;
    private final String storageDirectory;
    private final PrivilegedCommandService commandService;
    private final PathProvider pathProvider;
    private final FileStoreApi fileStore;
    private final FileOperationsApi fileOps;
    private final StreamOpener streamOpener;
    private final ApplicationInfoAccessor appInfo;
    private final StorageOperations storageOps;
    private final Collection<String> folders = new ArrayList<>();
    /**
     * Filled by SyncPathRegistry in the constructor. parseStatus matches these names against ls
     * output, and reinforce passes the list as the backup items to sync.
     */
    private final List<String> copiedFolders = new ArrayList<>();
    /**
     * Computed once in the constructor, so later changes on disk do not alter needsPersistence or
     * reinforce.
     */
    private final InstanceStatus agentStatus;
    private final FileLocation fileLocation;
    /**
     * True when storageDirectory starts with /enterprise, as the Motorola module's binding does.
     */
    private final boolean inEnterprise;
    /**
     * Set only by the restore path of reinforce, and cleared by resetReinforcement.
     */
    private boolean relocated;

    /**
     * Each id equals the constant's ordinal, from 0 to 3.
     */
    private enum InstanceStatus {
        NEW_AGENT_INSTANCE(0),
        DATA_PERSISTENCE_REQUIRED(1),
        DATA_PERSISTENCE_DONE(2),
        DATA_MAINTENANCE_REQUIRED(3);

        private final int id;

        InstanceStatus(final int value) {
            this.id = value;
        }

        int getValue() {
            return id;
        }
    }

    @Inject
    public PersistentInstanceManager(final Context context,
                                     @DataFileName final String dataFileName,
                                     @StorageDirectory final String storageDirectory,
                                     final PathProvider pathProvider,
                                     final FileStoreApi fileStore,
                                     final FileOperationsApi fileOps,
                                     final PrivilegedCommandService commandService,
                                     final StreamOpener streamOpener,
                                     final ApplicationInfoAccessor appInfo,
                                     final StorageOperations storageOps,
                                     final SyncPathRegistry syncPathRegistry,
                                     final FileLocation fileLocation) {

        this.context = context;
        this.dataFileName = dataFileName;
        this.fileStore = fileStore;
        this.fileOps = fileOps;
        this.storageDirectory = storageDirectory;
        this.commandService = commandService;
        this.pathProvider = pathProvider;
        this.streamOpener = streamOpener;
        this.appInfo = appInfo;
        this.storageOps = storageOps;
        this.fileLocation = fileLocation;
        // Must run before detectAgentStatus, because parseStatus matches lines against
        // copiedFolders; reordering these calls would parse against an empty list.
        syncPathRegistry.collectBackupItems(copiedFolders);

        this.agentStatus = detectAgentStatus();
        // getPersistentPath returns storageDirectory, which is assigned above.
        this.inEnterprise = getPersistentPath().startsWith("/enterprise");
    }

    /**
     * An IOException, or output with no matching line, leaves NEW_AGENT_INSTANCE.
     */
    private InstanceStatus detectAgentStatus() {
        InstanceStatus instanceStatus = InstanceStatus.NEW_AGENT_INSTANCE;
        try {
            // Two levels up from the data file. Example: if getParentPath returns
            // /data/data/pkg/databases, ls -l runs on /data/data/pkg, whose entries include
            // databases.
            final String folderPath = new File(fileLocation.getParentPath()).getParent();
            final Process process = Runtime.getRuntime().exec(format("ls -l %s", folderPath));
            try (final BufferedReader contentReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                instanceStatus = parseStatus(contentReader);
            } finally {
                process.destroy();
            }
        } catch (final IOException e) {
            LOGGER.error("Failed with err ", e);
        }
        LOGGER.debug("agent data persistent status [{}]  ", instanceStatus.name());
        return instanceStatus;
    }

    /**
     * Only the database file decides the result; each missing persistent folder is logged and
     * ignored.
     */
    private boolean verifyDatabase() {
        LOGGER.debug("Start checking ... ");

        final File database = new File(storageOps.getDatabaseDirectory(storageDirectory), dataFileName);
        final boolean isDbExists = database.exists();

        for (final String folder : folders) {
            final File persistentFolder = new File(getPersistentPath(), new File(folder).getName());
            if (!persistentFolder.exists()) {
                LOGGER.warn("Folder [{}] missing, ignore ", folder);
            }
        }

        if (!isDbExists) {
            LOGGER.error("Database missing ... persistent data is INVALID");
        }

        LOGGER.debug("... done ");
        return isDbExists;
    }

    /**
     * One IOException stops the copy of every remaining folder, because the try wraps the loop.
     */
    private void copyFolders() {
        try {
            for (final String folder : folders) {
                final File folderToCopy = new File(folder);
                fileOps.copyRecursively(folderToCopy, new File(getPersistentPath(), folderToCopy.getName()));
            }
        } catch (IOException e) {
            LOGGER.error("copy folder: {} --> {}, err =[{}]", fileLocation.getParentPath(), getPersistentPath(), e);
        }
    }

    /**
     * For each folder, this ensures the persistent copy exists, deletes the original, and links
     * the original path to the copy. The first IOException or interrupt stops the loop.
     */
    private void restoreLinks() {
        try {
            for (final String folderPath : folders) {
                final File folder = new File(folderPath);
                final File persistentFolder = new File(getPersistentPath(), folder.getName());
                // A folder whose copy can neither be found nor created is skipped before its
                // original is deleted.
                if (!persistentFolder.exists()) {
                    if (!persistentFolder.mkdirs()) {
                        continue;
                    }
                }
                fileStore.deleteRecursively(folder);
                // Example: /data/x/files with storageDirectory /enterprise/usr/mobicontrol runs ln
                // -s /enterprise/usr/mobicontrol/files /data/x/files.
                final Process linkProcess = Runtime.getRuntime().exec(format("ln -s %s %s", persistentFolder.getPath(), folder.getPath()));
                try {
                    linkProcess.waitFor();
                } finally {
                    linkProcess.destroy();
                }
            }
        } catch (final InterruptedException e) {
            LOGGER.error("- failed with err", e);
        } catch (final IOException e) {
            LOGGER.error("- failed with err", e);
        }
    }

    /**
     * mkdirs returns false both on failure and when the directory already exists.
     */
    private boolean createPersistentDir() {
        final File targetFolder = new File(storageOps.getDatabaseDirectory(storageDirectory));
        return targetFolder.mkdirs();
    }

    /**
     * Wipes storageDirectory and, only if the database directory can then be created, prepares it
     * and links the folders. Unlike the restore path, it neither syncs backup items nor sets
     * relocated.
     */
    private void initialize() {
        LOGGER.debug("Start  ");
        removeLegacy();
        if (createPersistentDir()) {
            storageOps.prepareDirectory(storageDirectory);
            restoreLinks();
            LOGGER.debug("Finished ... success ");
        }
    }

    /**
     * Example: uid 10123 yields 10123.10123, the user.group form that chown accepts.
     */
    private String ownerIdentity() {
        final int uid = appInfo.getUid();
        return valueOf(uid) + "." + valueOf(uid);
    }

    /**
     * A later matching line can overwrite an earlier result, except that a maintenance match ends
     * the scan.
     */
    private InstanceStatus parseStatus(final BufferedReader contentReader) throws IOException {
        InstanceStatus instanceStatus = InstanceStatus.NEW_AGENT_INSTANCE;
        final LineReader lineReader = LineReader.wrap(contentReader);

        while (lineReader.hasNext()) {
            final String line = lineReader.readLine();

            // Example: lrwxrwxrwx ... databases -> /enterprise/... ends as DATA_PERSISTENCE_DONE,
            // while drwx------ ... databases stays DATA_PERSISTENCE_REQUIRED.
            if (line.contains("databases")) {
                instanceStatus = InstanceStatus.DATA_PERSISTENCE_REQUIRED;

                if (isDatabaseEntry(line)) {
                    instanceStatus = InstanceStatus.DATA_PERSISTENCE_DONE;
                }
            }

            // Substring test of the line against each backup item's last path component.
            final boolean status = FluentStream.from(copiedFolders).anyMatch(new Function1<Boolean, String>() {
                @Override
                public Boolean invoke(final String name) {
                    return line.contains(new File(name).getName());
                }
            });

            // Needs a link line that names a backup item, so a plain directory with that name does
            // not trigger maintenance.
            if (status && isDatabaseEntry(line)) {
                instanceStatus = InstanceStatus.DATA_MAINTENANCE_REQUIRED;
                break;
            }
        }
        return instanceStatus;
    }

    private String getPersistentPath() {
        return storageDirectory;
    }

    /**
     * The directory must exist before the write probe or grantAccess runs; checkDb false skips the
     * database check.
     */
    private boolean canPersist(boolean checkDb) {
        return persistentDirExists() && isAccessible() && checkDatabase(checkDb);
    }

    /**
     * grantAccess runs only when the write probe fails.
     */
    private boolean isAccessible() {
        return canWriteToPersistent() || grantAccess();
    }

    private boolean checkDatabase(boolean checkDb) {
        return !checkDb || verifyDatabase();
    }

    private boolean isMaintenanceRequired() {
        return InstanceStatus.DATA_MAINTENANCE_REQUIRED == agentStatus;
    }

    // in "ls -l" output, symbolic link entries start with "l"
    private static boolean isDatabaseEntry(final String line) {
        return line.startsWith(LINK_PREFIX);
    }

    /**
     * Creates and deletes a file named check in the database directory.
     */
    private boolean canWriteToPersistent() {
        boolean accessible;
        try {
            final File file = new File(storageOps.getDatabaseDirectory(storageDirectory), "check");
            // Yields false if either step fails, including when check already exists, because
            // createNewFile then returns false.
            accessible = file.createNewFile() && file.delete();
            LOGGER.debug("persistent data accessible  = [{}]", accessible);
        } catch (final IOException e) {
            LOGGER.error("Failed to access persistent instance with err", e);
            accessible = false;
        }

        return accessible;
    }

    private boolean persistentDirExists() {
        final File persistentDirectory = new File(getPersistentPath());
        final boolean dirExists = persistentDirectory.exists();
        LOGGER.debug("data persistent found = [{}]", dirExists);
        return dirExists;
    }

    private boolean isPersistenceRequired() {
        return InstanceStatus.DATA_PERSISTENCE_REQUIRED == agentStatus;
    }

    /**
     * The command's result is ignored; initialize relies on createPersistentDir to decide whether
     * to continue.
     */
    private void removeLegacy() {
        LOGGER.debug("force remove legacy persistence instance ");
        commandService.execute(format("rm -r %s", storageDirectory));
    }

    /**
     * chmod runs only after chown succeeded, and the result is true only if both succeed.
     */
    private boolean grantAccess() {
        LOGGER.debug("get persistent data access right ... ");
        return commandService.execute(format("chown -R %s %s", ownerIdentity(), storageDirectory))
                && commandService.execute(format("chmod -R u+rwX,o-rwx %s", storageDirectory));
    }

    /**
     * Runs the extracted ownership script with owner uid.uid, then deletes the script whenever
     * extraction returned a path; an IOException is logged at debug level and the run is skipped.
     */
    private void takeOwnership() {
        LOGGER.debug("Taking ownership ... start ");
        String scriptFile = "";
        try {
            scriptFile = storageOps.extractScript("moto_change_owner.sh", pathProvider, streamOpener);
            commandService.execute(format("sh %s %s %s", scriptFile, ownerIdentity(), storageDirectory));
        } catch (final IOException e) {
            LOGGER.debug("error", e);
        } finally {
            if (!StringUtils.isNullOrEmpty(scriptFile)) {
                final File file = new File(scriptFile);
                if (!file.delete()) {
                    LOGGER.warn("file delete failed");
                }
            }
        }
        LOGGER.debug("taking ownership ... done ");
    }

    @Override
    public void resetReinforcement() {
        this.relocated = false;
    }

    /**
     * True only after reinforce restored an existing valid instance; a rebuild through initialize
     * or a maintenance sync leaves the flag as it was.
     */
    @Override
    public boolean needsReinforcement() {
        return relocated;
    }

    /**
     * Maintenance only resyncs backup items and does not finalize the directory.
     */
    @Override
    public void reinforce() {
        if (isMaintenanceRequired()) {
            storageOps.syncBackupItems(copiedFolders, storageDirectory, folders);
        } else {
            // NEW_AGENT_INSTANCE and DATA_PERSISTENCE_DONE skip the folder copy, and no database
            // file is copied on any path.
            if (isPersistenceRequired()) {
                LOGGER.debug("Upgrade from non persistent version, creating persistent instance ...");
                copyFolders();
            }

            // If the instance is not an existing, accessible directory holding the database,
            // initialize wipes and recreates it.
            if (canPersist(true)) {
                LOGGER.debug("Found accessible persistent instance ... ");
                if (!storageOps.hasOwnership(storageDirectory)) {
                    takeOwnership();
                }

                LOGGER.debug("Persistent instance - restore links  ... ");
                storageOps.prepareDirectory(storageDirectory);
                restoreLinks();
                SecurePreferences.touchAllPreferences(context);
                storageOps.syncBackupItems(copiedFolders, storageDirectory, folders);
                LOGGER.debug("Persistent instance - restore success  ... ");
                this.relocated = true;
            } else {
                initialize();
            }
            storageOps.finalizeDirectory(new File(getPersistentPath()));
        }
    }

    /**
     * Counts every status but DATA_PERSISTENCE_DONE, so DATA_MAINTENANCE_REQUIRED also returns
     * true and RelocationStartupTask calls reinforce for it.
     */
    @Override
    public boolean needsPersistence() {
        return inEnterprise && InstanceStatus.DATA_PERSISTENCE_DONE != agentStatus;
    }
}
