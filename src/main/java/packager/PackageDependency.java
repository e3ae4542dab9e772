package packager;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import app.util2.KeyValueStore;
import app.util2.ParseUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Models a package dependency.
 */
public class PackageDependency {
    /**
     * Keys take a 1-based index suffix, e.g. "DepPkg1", "DepIntVer1" and "DepExtVer1" for the
     * first dependency.
     */
    public static final String DEP_PACKAGE_KEY = "DepPkg";
    public static final String DEP_INT_VERSION_KEY = "DepIntVer";
    public static final String DEP_EXT_VERSION_KEY = "DepExtVer";
    private static final String EMPTY = "";
    private final String packageName;
    private final String internalVersion;
    private final String externalVersion;

    PackageDependency(final String packageName, final String internalVersionNumber, final String externalVersionNumber) {
        this.packageName = packageName;
        this.internalVersion = internalVersionNumber;
        this.externalVersion = externalVersionNumber;
    }

    /**
     * Reads the dependency stored under the given index.
     *
     * @param index -  index in array of Dependencies
     * @param store - store with key fields for dependency
     * @return the dependency, or absent when it has no package name
     */
    private static Optional<PackageDependency> readDependency(final int index,
                                                              final KeyValueStore store) {

        // An empty or missing name marks the end of the list.
        final String packageName = store.getString(DEP_PACKAGE_KEY + index);
        if (StringUtils.isEmpty(packageName)) {
            return Optional.absent();
        }
        // Missing versions become empty strings, so dependencies built here never hold null
        // versions.
        String iVer = StringUtils.normalize(store.getString(DEP_INT_VERSION_KEY + index));
        String eVer = StringUtils.normalize(store.getString(DEP_EXT_VERSION_KEY + index));
        if (iVer == null) {
            iVer = EMPTY;
        }

        if (eVer == null) {
            eVer = EMPTY;
        }

        return Optional.of(new PackageDependency(packageName, iVer, eVer));
    }

    /**
     * Returns an empty list when the JSON cannot be parsed into dependencies.
     */
    public static List<PackageDependency> parseList(final String jsonString) {
        Optional<List<PackageDependency>> t = ParseUtils.fromJsonType(new com.google.gson.reflect.TypeToken<List<PackageDependency>>() {
        }.getType(), jsonString);
        if (t.isPresent()) {
            return t.get();
        }
        return Collections.emptyList();
    }

    /**
     * Reads from index 1 up to the first missing name, so a gap ends the list. For example,
     * entries 1, 2 and 4 give two dependencies.
     */
    public static List<PackageDependency> readAll(final KeyValueStore store) {
        List<PackageDependency> dependencies = new ArrayList<>();
        int index = 1;
        while (true) {
            final Optional<PackageDependency> dependency = readDependency(index, store);
            if (dependency.isPresent()) {
                dependencies.add(dependency.get());
                index++;
            } else {
                return dependencies;
            }
        }
    }

    /**
     * Serializes the dependencies to JSON.
     *
     * @return the JSON string, or an empty string on failure
     */
    public static String toJson(final List<PackageDependency> list) {
        String json;
        try {
            json = new Gson().toJson(list);
        } catch (RuntimeException e) {
            return "";
        }
        if (json == null) {
            return "";
        } else {
            return json;
        }
    }

    public String getInternalVersion() {
        return internalVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExternalVersion() {
        return externalVersion;
    }
}
