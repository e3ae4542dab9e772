/*
 * Stores package descriptors as rows of the "packages" table. Rows are read by readDescriptor and
 * readAll into descriptors built by the factory, and written through PackageDescriptorValues,
 * which maps descriptor getters to columns. Every query opens a RowCursor and closes it in finally
 * through Kotlin's closeFinally, passing along any error thrown so it stays the primary exception.
 * save inserts descriptors without an id, which then receive the new row id, and updates the rest
 * unless they are temporary. Lookups by name and dependency only see rows whose container_id is
 * "0", and the readiness checks build on findMatchingDependency.
 */
package packager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import agent.storage.StorageException;
import app.database.DatabaseHelper;
import app.pcg.PackageUtils;
import app.sqlite.Database;
import app.sqlite.RowCursor;
import app.storage2.PathProvider;
import app.util2.Enums;
import app.util2.Preconditions2;
import kotlin.io.CloseableKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access object for package descriptor database table.
 */
public final class PackageDescriptorDao {
    /**
     * Matches by name within a container; both callers here bind the container to "0".
     */
    private static final String NAME_CONTAINER_SELECTION = "name = ? AND container_id= ?";

    /**
     * Shared converter instance handed to the static toValues, which calls its private
     * buildValues.
     */
    public static final PackageDescriptorValues Companion = new PackageDescriptorValues();

    private static final Logger LOG = LoggerFactory.getLogger(PackageDescriptorDao.class);

    private final DatabaseHelper dbHelper;

    private final PathProvider environment;
    private final PackageDescriptorFactory descriptorFactory;

    @Inject
    public PackageDescriptorDao(DatabaseHelper databaseHelper,
                                PathProvider environment,
                                PackageDescriptorFactory packageDescriptorFactory) {
        this.dbHelper = databaseHelper;
        this.environment = environment;
        this.descriptorFactory = packageDescriptorFactory;
    }

    private final Database getDatabase() {
        return this.dbHelper.getDatabase();
    }

    /**
     * Rejects null and descriptors that already have an id. On success, the generated row id is
     * written back into the descriptor, so a later save on it goes to update instead of inserting
     * again.
     */
    private final void insert(PackageDescriptor descriptor) {
        LOG.debug("- descriptor: {}", descriptor);
        if (descriptor == null) {
            throw new IllegalArgumentException("Passed descriptor can't be null.");
        } else if (descriptor.getId() != null) {
            throw new IllegalArgumentException("Descriptor can't have assigned id value. Use update method instead.");
        } else {
            // The id is null here, so buildValues leaves out "_id" and the database assigns it.
            Map values = PackageDescriptorValues.toValues(Companion, descriptor);
            Database db = this.getDatabase();
            long id = db.insert("packages", (String) null, values);
            // The database reports a failed insert as -1, which is turned into a StorageException
            // rather than being stored as an id.
            if (id == -1L) {
                throw new StorageException("Failed to add new package descriptor row.");
            } else {
                descriptor.setId(id);
            }
        }
    }

    public final void deleteAll() {
        this.getDatabase().delete("packages", null, null);
    }

    /**
     * Removes only rows whose isBackup is 0, so backup rows remain.
     */
    public final void deleteNonBackup() {
        this.getDatabase().delete("packages", "isBackup = ?", new String[]{"0"});
    }

    public final void deleteById(long packageDescriptorId) {
        LOG.debug("- begin - packageDescriptorId: {}", packageDescriptorId);
        Database db = this.getDatabase();
        // A missing id is not an error; the affected count is only logged, as 0 in that case.
        int affectedCount = db.delete("packages", "_id=?", new String[]{String.valueOf(packageDescriptorId)});
        LOG.debug("- end - packageDescriptorId: {}, affectedRows: {}", packageDescriptorId, affectedCount);
    }

    public final Optional<PackageDescriptor> findById(long packageDescriptorId) {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null, "_id=?",
                new String[]{String.valueOf(packageDescriptorId)});
        // Set to the thrown error before rethrowing so closeFinally adds any close failure as
        // suppressed instead of replacing the original.
        Throwable cause = null;

        Optional<PackageDescriptor> result;
        try {
            // No row yields absent with an error log; otherwise only the first row is read.
            if (queryResult.getCount() == 0) {
                LOG.error("no records found for descriptor ID {}", packageDescriptorId);
                result = Optional.absent();
            } else {
                queryResult.moveToFirst();
                result = Optional.of(this.readDescriptor(queryResult));
            }
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    public final Optional<PackageDescriptor> findByName(String name) {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null, NAME_CONTAINER_SELECTION,
                new String[]{name, "0"});
        Throwable cause = null;

        Optional<PackageDescriptor> result;
        try {
            // More than one row for this name fails the state check; the cursor is still closed in
            // finally before the error leaves.
            Preconditions2.checkState(queryResult.getCount() <= 1,
                    "More than one package were returned. Count: " + queryResult.getCount());
            if (queryResult.getCount() == 0) {
                result = Optional.absent();
            } else {
                queryResult.moveToFirst();
                result = Optional.of(this.readDescriptor(queryResult));
            }
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    /**
     * Finds a descriptor with the dependency's package name whose versions match the non-empty versions
     * of the dependency.
     *
     * @param dependencyInfo package information to match.
     * @return absent or the first matching descriptor.
     */
    public final Optional<PackageDescriptor> findMatchingDependency(PackageDependency dependencyInfo) {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null, NAME_CONTAINER_SELECTION,
                new String[]{dependencyInfo.getPackageName(), "0"});
        Throwable cause = null;

        Optional<PackageDescriptor> result;
        try {
            PackageDescriptor match = null;
            for (PackageDescriptor descriptor : this.readAll(queryResult)) {
                // An empty version in the dependency acts as a wildcard. The internal version is
                // compared with the descriptor's install path, and the external version with its
                // package id. For example, internal "" with external "2.1" matches the first row
                // of that name whose package id is "2.1", whatever its install path. With both
                // empty, the first row of that name matches.
                boolean localVersionMatch = true;
                String packageInfoVersion = dependencyInfo.getInternalVersion();
                if (packageInfoVersion.length() > 0) {
                    localVersionMatch = Objects.equals(packageInfoVersion, descriptor.getInstallPath());
                }

                String packageVersion = dependencyInfo.getExternalVersion();
                if (packageVersion.length() > 0) {
                    localVersionMatch &= Objects.equals(packageVersion, descriptor.getPackageId());
                }

                if (localVersionMatch) {
                    match = descriptor;
                    break;
                }
            }

            if (match == null) {
                result = Optional.absent();
            } else {
                result = Optional.of(match);
            }
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    /**
     * Installed means the content is downloaded and the status string is OK or OK_NEEDS_RESTART,
     * which match the enum names buildValues writes.
     */
    public final List<PackageDescriptor> findInstalled() {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null,
                "content_downloaded=1 AND installation_status in (?,?)", new String[]{"OK", "OK_NEEDS_RESTART"});
        Throwable cause = null;

        List<PackageDescriptor> result;
        try {
            result = this.readAll(queryResult);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    /**
     * Pending rows need a non-null states_dependencies and a status string exactly equal to one of
     * these two names as buildValues stored them.
     */
    public final List<PackageDescriptor> findPending() {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null,
                "states_dependencies IS NOT NULL AND installation_status in (?,?)",
                new String[]{"PENDING_INSTALL", "DEFFERED"});
        Throwable cause = null;

        List<PackageDescriptor> result;
        try {
            result = this.readAll(queryResult);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    public final List<PackageDescriptor> findBackups() {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null, "isBackup = ?", new String[]{"1"});
        Throwable cause = null;

        List<PackageDescriptor> result;
        try {
            result = this.readAll(queryResult);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first. Column
     * indexes are looked up by name for each row.
     */
    public final PackageDescriptor readDescriptor(RowCursor queryResult) {
        long id = queryResult.getLong(queryResult.getColumnIndex("_id"));
        String name = queryResult.getString(queryResult.getColumnIndex("name"));
        PackageAction action = PackageAction.fromCommandString(queryResult.getString(queryResult.getColumnIndex("state")));
        String version = queryResult.getString(queryResult.getColumnIndex("version"));
        String packageVersion = queryResult.getString(queryResult.getColumnIndex("package_version"));
        long installDate = queryResult.getLong(queryResult.getColumnIndex("installDate"));
        String packageId = queryResult.getString(queryResult.getColumnIndex("packageId"));
        String containerId = queryResult.getString(queryResult.getColumnIndex("container_id"));
        Integer serverExtraData = queryResult.getInt(queryResult.getColumnIndex("server_extra_data"));
        String statusName = queryResult.getString(queryResult.getColumnIndex("installation_status"));
        // Status names that match no constant, including null, fall back to UNKNOWN instead of
        // failing the read.
        PackageInstallStatus status = Enums.fromName(PackageInstallStatus.class, statusName)
                .or(PackageInstallStatus.UNKNOWN);
        Integer useUtc = queryResult.getInt(queryResult.getColumnIndex("use_utc"));
        Integer installOrder = queryResult.getInt(queryResult.getColumnIndex("install_order"));
        List<PackageDependency> dependencies =
                PackageDependency.parseList(queryResult.getString(queryResult.getColumnIndex("dependencies")));
        // Integer flags count as true for any positive value; 0 and negatives are false.
        boolean backup = queryResult.getInt(queryResult.getColumnIndex("isBackup")) > 0;
        boolean noUninstall = queryResult.getInt(queryResult.getColumnIndex("noUninstall")) > 0;
        boolean contentDownloaded = queryResult.getInt(queryResult.getColumnIndex("content_downloaded")) > 0;
        String installWindows = queryResult.getString(queryResult.getColumnIndex("install_windows"));
        // A missing install window value becomes an empty string, so descriptors never receive
        // null here.
        if (installWindows == null) {
            installWindows = "";
        }
        boolean windowUtc = queryResult.getInt(queryResult.getColumnIndex("is_window_utc")) > 0;
        List<PackageDependency2> statesDependencies = PackageDependency2.fromJson(
                queryResult.getString(queryResult.getColumnIndex("states_dependencies")));

        // The factory arguments follow the column order buildValues writes. For example, the
        // "version" column, written from getInstallPath, feeds the factory's version position, so
        // both methods must change together.
        PackageDescriptor descriptor = this.descriptorFactory.create(id, name, action, version, packageVersion,
                installDate, packageId, status, useUtc.intValue(), noUninstall, backup, installOrder.intValue(),
                dependencies, contentDownloaded, installWindows, windowUtc, containerId, serverExtraData,
                this.environment, statesDependencies);
        return descriptor;
    }

    /**
     * Walks every row from the first and leaves the cursor past the last row. The caller still
     * owns the cursor and must close it, and an empty cursor gives an empty list without moving.
     */
    public final List<PackageDescriptor> readAll(RowCursor queryResult) {
        List<PackageDescriptor> result = new ArrayList<>();
        if (queryResult.getCount() > 0) {
            queryResult.moveToFirst();

            for (; !queryResult.isAfterLast(); queryResult.moveToNext()) {
                result.add(this.readDescriptor(queryResult));
            }
        }

        return result;
    }

    /**
     * Deferred rows with downloaded content, sorted by install_order so they come back in
     * installation sequence.
     */
    public final List<PackageDescriptor> findDeferredOrdered() {
        RowCursor queryResult = this.getDatabase().queryGrouped("packages", (String[]) null,
                "(content_downloaded=1) AND (installation_status = ?)", new String[]{"DEFFERED"},
                (String) null, (String) null, "install_order");
        Throwable cause = null;

        List<PackageDescriptor> result;
        try {
            result = this.readAll(queryResult);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    public final List<PackageDescriptor> findDownloaded() {
        RowCursor queryResult = this.getDatabase().query("packages", (String[]) null, "content_downloaded=1", (String[]) null);
        Throwable cause = null;

        List<PackageDescriptor> result;
        try {
            result = this.readAll(queryResult);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    /**
     * Rows with downloaded content whose action is anything but NO_ACTION, sorted by
     * install_order.
     */
    public final List<PackageDescriptor> findActionable() {
        RowCursor queryResult = this.getDatabase().queryGrouped("packages", (String[]) null,
                "state NOT IN (?) AND (content_downloaded=1)", new String[]{PackageAction.NO_ACTION.getCommand()},
                (String) null, (String) null, "install_order");
        Throwable cause = null;

        List<PackageDescriptor> result;
        try {
            result = this.readAll(queryResult);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableKt.closeFinally(queryResult, cause);
        }

        return result;
    }

    /**
     * Every dependency needs a matching descriptor whose result is successful, and the first
     * missing or failed one returns false. An empty dependency list gives true, and each
     * dependency runs its own query.
     */
    public final boolean areDependenciesSatisfied(PackageDescriptor descriptor) {
        for (PackageDependency dependency : descriptor.getDependencies()) {
            Optional<PackageDescriptor> match = this.findMatchingDependency(dependency);
            if (!match.isPresent()) {
                return false;
            }

            if (!match.get().getResult().isSuccessful()) {
                return false;
            }
        }

        return true;
    }

    public final boolean isReadyByName(String name) {
        Optional<PackageDescriptor> descriptor = this.findByName(name);
        // A name with no descriptor counts as ready; otherwise readiness is the dependency check.
        return descriptor.transform(it -> areDependenciesSatisfied(it)).or(Boolean.TRUE);
    }

    /**
     * A descriptor that has an id but is temporary per PackageUtils is neither inserted nor
     * updated.
     */
    public final void save(PackageDescriptor descriptor) {
        if (descriptor.getId() == null) {
            this.insert(descriptor);
        } else if (!PackageUtils.isTemporary(descriptor)) {
            this.update(descriptor);
        }
    }

    /**
     * A null id only logs a warning and writes nothing; unlike save, this never inserts.
     */
    public final void update(PackageDescriptor descriptor) {
        LOG.debug("- descriptor: {}", descriptor);
        Map values = PackageDescriptorValues.toValues(Companion, descriptor);
        int affectedRowsCount;
        if (descriptor.getId() == null) {
            LOG.warn("- could not update package in DB due to null id");
            affectedRowsCount = 0;
        } else {
            Database db = this.getDatabase();
            // The values include "_id", so the row keeps the same id while every other column is
            // overwritten.
            affectedRowsCount = db.update("packages", values, "_id=?", new String[]{String.valueOf(descriptor.getId())});
        }

        LOG.debug("- affectedRows: {}", affectedRowsCount);
    }

    /**
     * Converts the properties of a PackageDescriptor into database column values.
     */
    public static final class PackageDescriptorValues {
        private PackageDescriptorValues() {
        }

        /**
         * Static entry point that takes the converter instance explicitly and delegates to it.
         */
        public static final Map toValues(PackageDescriptorValues values, PackageDescriptor value) {
            return values.buildValues(value);
        }

        /**
         * Column names do not follow getter names: "version" gets getInstallPath, "installDate"
         * gets getSize, "packageId" gets getPackageName and "use_utc" gets getAttempts.
         * readDescriptor must read the columns back in the matching factory positions. "_id" is
         * included only when set, which lets insert leave it to the database.
         */
        private final Map<String, Object> buildValues(PackageDescriptor value) {
            Map<String, Object> map = MapsKt.createMapBuilder();
            if (value.getId() != null) {
                map.put("_id", value.getId());
            }

            map.put("name", value.getName());
            map.put("state", value.getAction().getCommand());
            map.put("version", value.getInstallPath());
            map.put("package_version", value.getPackageId());
            map.put("installDate", value.getSize());
            map.put("packageId", value.getPackageName());
            map.put("installation_status", value.getResult().name());
            map.put("use_utc", value.getAttempts());
            map.put("noUninstall", value.isInstalled());
            map.put("isBackup", value.isInstallable());
            map.put("install_order", value.getStatus());
            // Stored as an explicit 1 or 0, which is what the content_downloaded=1 filters in the
            // queries compare against.
            map.put("content_downloaded", value.isEnabled() ? 1 : 0);
            map.put("dependencies", PackageDependency.toJson(value.getDependencies()));
            map.put("container_id", value.getCertificateInfo().getId());
            map.put("server_extra_data", value.getVersionCode());
            map.put("install_windows", value.getMessage());
            map.put("is_window_utc", value.isRemovable());
            List<PackageDependency2> statesDependencies = value.getStatesDependencies();
            map.put("states_dependencies", PackageDependency2.toJson2(statesDependencies));
            return MapsKt.build(map);
        }
    }
}
