/*
 * Turns a uid into a display label for usage reports and lists the installed uids. The uids -1,
 * -100 and -4, and any uid up to MAX_SYSTEM_UID, get fixed labels. Other uids are named by the
 * packages that share them, with several Google packages collapsed to one prefix; the names are
 * joined with commas and cut to the length limit.
 */
package data.usage;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.text.Joiner2;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

public class UidNameResolver {
    static final String GOOGLE_PLAY_PACKAGE_PREFIX = "com.google.android";
    public static final String DATA_COLLECTION_PACKAGE = "net.quaritor.generic.datacollection";
    public static final String REMOVED_APPLICATION_LABEL = "Removed Application";
    public static final String UNKNOWN_LABEL = "Unknown/miscellaneous";
    private static final String SYSTEM_LABEL = "system";

    public static final int MAX_SYSTEM_UID = 10000;

    private static final int MAX_NAME_LENGTH = 120;

    private static final int CONSTANT_ONE = 1;

    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public UidNameResolver(PackageManagerHelper packageManagerHelper) {
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * Collapsing applies only when the uid has several packages. For example, two
     * com.google.android packages become one "com.google.android" entry, while a single one keeps
     * its full name.
     */
    private static void addPackageNames(Set<String> packageNameSet, String[] packageNames) {
        for (String packageName : packageNames) {
            if (packageName.startsWith(GOOGLE_PLAY_PACKAGE_PREFIX)) {
                if (packageNames.length > CONSTANT_ONE) {
                    packageNameSet.add(GOOGLE_PLAY_PACKAGE_PREFIX);
                    continue;
                }
            }
            packageNameSet.add(packageName);
        }
    }

    /**
     * Example: uid 10123 with packages {a.b} gives "a.b"; with no package list it gives the
     * removed-application label.
     */
    private String resolveAppName(int uid) {
        Optional<String> specialName = resolveSpecialUid(uid);
        if (specialName.isPresent()) {
            return specialName.get();
        }
        Set<String> packageNames = new HashSet<>();
        final String[] names = getPackageNamesForUid(uid);
        // Special handling already took every uid up to MAX_SYSTEM_UID, so any uid reaching here
        // is above it and a null list always yields the removed label.
        if (names == null && isRemovedUid(uid)) {
            packageNames.add(REMOVED_APPLICATION_LABEL);
        }

        if (names != null) {
            addPackageNames(packageNames, names);
        }
        // Reached with a non-null but empty package array, which adds nothing, so the label falls
        // back to the unknown label.
        if (packageNames.isEmpty()) {
            packageNames.add(UNKNOWN_LABEL);
        }
        // The set is a HashSet, so with several names the join order is not defined.
        return Joiner2.on(",").join(packageNames);
    }

    // -1: data collection, -100: unknown, -4: removed applications
    private static Optional<String> resolveSpecialUid(int uid) {
        Optional<String> result = Optional.absent();
        if (uid == -1) {
            return Optional.of(DATA_COLLECTION_PACKAGE);
        } else if (uid == -100) {
            return Optional.of(UNKNOWN_LABEL);
        } else if (uid == -4) {
            return Optional.of(REMOVED_APPLICATION_LABEL);
        } else if (uid <= MAX_SYSTEM_UID) {
            return Optional.of(SYSTEM_LABEL);
        }
        return result;
    }

    private static boolean isRemovedUid(int uid) {
        return uid > MAX_SYSTEM_UID;
    }

    public String getAppName(int uid) {
        String restrictedName = resolveAppName(uid);
        // A 150-character label is cut to its first 120 characters; one of 119 is returned whole,
        // and one of exactly 120 passes through substring unchanged.
        if (restrictedName.length() < MAX_NAME_LENGTH) {
            return restrictedName;
        }
        return restrictedName.substring(0, MAX_NAME_LENGTH);
    }

    public Set<Integer> getInstalledUids() {
        // The set drops duplicates, so a uid shared by several packages appears once; the 100 is
        // only the initial capacity.
        final Set<Integer> installed = new HashSet<>(100);
        installed.addAll(packageManagerHelper.getInstalledApplicationsUidList());
        // add root uid
        installed.add(0);
        return installed;
    }

    /**
     * Protected so a subclass can supply package lists; resolveAppName treats a null return as no
     * known packages.
     */
    protected String[] getPackageNamesForUid(int uid) {
        return packageManagerHelper.getPackagesForUid(uid);
    }
}
