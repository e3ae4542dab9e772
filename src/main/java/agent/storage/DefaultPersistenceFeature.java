/*
 * Decides whether agent data needs persisting or reinforcing by running `ls -l` on the parent of
 * the resolver's parent path and classifying each output line into a PersistenceStatus2. The
 * status is computed once in the constructor and reused by needsPersistence and reinforce, while
 * needsReinforcement scans again on every call. reinforce passes the cached status and the backup
 * path list to the PersistentDataManager and, only on success, sets the reinforcement flag;
 * resetReinforcement clears it. An AGENT_UPGRADED bus message makes the manager include folders.
 */
package agent.storage;

import com.google.inject.Inject;

import app.devicestorage.SyncPathRegistry;

import app.stream.FluentStream;

import packager.PackageBackupPaths;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.util2.FileLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class DefaultPersistenceFeature implements PersistenceFeature {

    private static final Logger log = LoggerFactory.getLogger(DefaultPersistenceFeature.class);

    private final FileLocation pathResolver;

    private final PersistentDataManager backupStorage;

    /**
     * This same list object is registered with the SyncPathRegistry and later passed to
     * persistData; whatever it holds at scan time drives maintenance detection, and while it is
     * empty maintenance is never detected.
     */
    private final List<String> backupPaths = new ArrayList<>();

    private final PersistenceStatus2 status;

    private final String storageDir;

    private ReinforcementState reinforcementState = ReinforcementState.FEATURE_REINFORCEMENT_NOT_REQUIRED;

    @Inject
    public DefaultPersistenceFeature(
            @StorageDirectory String storageDir,
            SyncPathRegistry syncPathRegistry,
            FileLocation pathResolver,
            PersistentDataManager backupStorage) {

        this.storageDir = storageDir;
        this.pathResolver = pathResolver;
        this.backupStorage = backupStorage;
        syncPathRegistry.register(backupPaths);

        // Computed after the list is registered and never recomputed, so needsPersistence and
        // reinforce always see this first result.
        status = detectPersistenceStatus();
    }

    // Derives the status from a listing of the data directory's parent
    private PersistenceStatus2 detectPersistenceStatus() {

        // Stays NEW_AGENT_INSTANCE when no line matches any rule, and also when starting or
        // reading the command throws an IOException.
        PersistenceStatus2 result = PersistenceStatus2.NEW_AGENT_INSTANCE;

        try {
            Process process = Runtime.getRuntime()
                    .exec("ls -l " + new File(pathResolver.getParentPath()).getParent());

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            try {
                String dirItem = reader.readLine();

                // The loop stops at the first DATA_MAINTENANCE_REQUIRED because that result is
                // final; any other status can be replaced by a later line, so the last matching
                // databases line wins.
                while (dirItem != null && PersistenceStatus2.DATA_MAINTENANCE_REQUIRED != result) {

                    result = updateStatus(result, dirItem);

                    dirItem = reader.readLine();
                }

            } finally {

                reader.close();
            }

        } catch (IOException e) {
            log.error("failed with err", e);
        }

        log.debug("agent data persistent status [{}]  ", result.name());

        return result;
    }

    private PersistenceStatus2 updateStatus(PersistenceStatus2 result, String dirItem) {

        // A line mentioning databases gives DONE when PackageBackupPaths.isLegacy accepts it and
        // REQUIRED otherwise; a line without databases keeps the incoming result.
        if ((dirItem.contains("databases") && PackageBackupPaths.isLegacy(dirItem))) {

            result = PersistenceStatus2.DATA_PERSISTENCE_DONE;

        } else if (dirItem.contains("databases")) {

            result = PersistenceStatus2.DATA_PERSISTENCE_REQUIRED;
        }

        // Evaluated after the databases rule so it overrides it: a line containing the last name
        // component of any backup path, e.g. data for /x/y/data, that isLegacy also accepts forces
        // maintenance.
        boolean maintenanceRequired = FluentStream.of(backupPaths)
                .anyMatch(elem -> dirItem.contains(new File(elem).getName())) &&
                PackageBackupPaths.isLegacy(dirItem);

        if (maintenanceRequired)
            result = PersistenceStatus2.DATA_MAINTENANCE_REQUIRED;

        return result;
    }


    @Subscriptions(@Subscription("net.quaritor.mobicontrol.AGENT_UPGRADED"))
    private void onAgentUpgraded() {

        log.debug("Include folders to persisted location");

        backupStorage.includeFolders();
    }

    @Override
    public void resetReinforcement() {

        reinforcementState = ReinforcementState.FEATURE_REINFORCEMENT_NOT_REQUIRED;
    }

    @Override
    public boolean needsReinforcement() {

        // Scans the listing again instead of reading the cached status, so a change since
        // construction is seen here.
        boolean statusIsOk = PersistenceStatus2.DATA_PERSISTENCE_DONE == detectPersistenceStatus();
        boolean reinforceRequired = ReinforcementState.FEATURE_REINFORCEMENT_REQUIRED == reinforcementState;

        // True only between a successful reinforce and the next resetReinforcement, and only while
        // the fresh scan reports DONE.
        return statusIsOk && reinforceRequired;
    }

    @Override
    public void reinforce() {

        // Uses the status captured at construction; a false result from persistData leaves the
        // flag unchanged.
        if (backupStorage.persistData(status, backupPaths)) {

            reinforcementState = ReinforcementState.FEATURE_REINFORCEMENT_REQUIRED;
        }
    }

    @Override
    public boolean needsPersistence() {

        // Example: a storage directory of /enterprise/usr/mobicontrol with a cached REQUIRED
        // status gives true; a path outside /enterprise, or a cached DONE, gives false.
        return storageDir.startsWith("/enterprise") && PersistenceStatus2.DATA_PERSISTENCE_DONE != status;
    }
}
