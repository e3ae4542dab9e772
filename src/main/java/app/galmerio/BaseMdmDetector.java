/*
 * Provides the shared base for vendor MDM detectors: it keeps the set of vendors a detector speaks
 * for plus the Android Context, and supplies default answers that subclasses override. By default
 * a detector is enabled, reports no eligible models and is detected only when running on the stub
 * and the device manufacturer belongs to one of its vendors. Helpers let subclasses probe for a
 * class, look up a brand plugin's version and map it to a model, and check whether the enterprise
 * package shares the system UID.
 */
package app.galmerio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import app.util2.DeviceInfo2;
import app.permission.PermissionActions;
import app.permission.PermissionChecker;
import app.policy.DeviceModel2;
import app.policy.PluginVersionChecker;
import app.policy.Vendor2;
import app.function.Predicate2;
import app.stream.FluentStream;
import strings.StringKey;
import app.version.SyveTroAppInfo;
import app.version.VersionPredicate;
import app.packages.EnterprisePackageResolver;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseMdmDetector implements MdmDetector {
    /**
     * Shared user id of packages that run as the Android system user; compared against
     * PackageInfo.sharedUserId.
     */
    public static final String SHARED_UID_SYSTEM = "android.uid.system";
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseMdmDetector.class);

    /**
     * Hash set built from the constructor argument; when it holds a single vendor, this base
     * getVendor returns that vendor whether or not it matches.
     */
    private final Set<Vendor2> vendors;
    protected final Context context;
    private final PermissionActions permissionActions;

    protected BaseMdmDetector(Context context, Vendor2 vendor) {
        this.vendors = Sets.newHashSet(vendor);
        this.context = context;
        this.permissionActions = new PermissionChecker(context);
    }

    /**
     * At least one vendor must be passed: getVendor calls next() on this set's iterator when no
     * vendor matches, which throws NoSuchElementException on an empty set.
     */
    protected BaseMdmDetector(Context context, Iterable<Vendor2> vendors) {
        this.vendors = Sets.newHashSet(vendors);
        this.context = context;
        this.permissionActions = new PermissionChecker(context);
    }

    @Override
    public Set<DeviceModel2> getEligibleMdms(final boolean isRunningOnStub) {
        return EnumSet.noneOf(DeviceModel2.class);
    }

    @Override
    public StringKey getPolicy() {
        return StringKey.DISCOVERY_CERTIFICATE_MISMATCH;
    }

    @Override
    public Vendor2 getVendor() {
        // Prefers the vendor that claims the current manufacturer; if none does, falls back to
        // whichever vendor the hash set iterates first.
        final Optional<Vendor2> optional = FluentStream.of(vendors)
                .findFirst(new Predicate2<Vendor2>() {
                    @Override
                    public Boolean invoke(Vendor2 vendor) {
                        return vendor.isManufacturerOf(DeviceInfo2.getManufacturer());
                    }
                });
        return optional.isPresent() ? optional.get() : vendors.iterator().next();
    }

    @Override
    public boolean isDetected(final boolean isRunningOnStub) {
        return hasVendorFlag(isRunningOnStub);
    }

    @Override
    public boolean isEnabled(final boolean isRunningOnStub) {
        return true;
    }

    /**
     * True only when running on the stub and the named class can be loaded through classExists.
     */
    protected boolean isEnabledForPackage(final boolean isRunningOnStub, final String packageName) {
        return isRunningOnStub && classExists(packageName);
    }

    protected boolean hasVendorFlag(final boolean isRunningOnStub) {
        return isRunningOnStub && hasManufacturerOfDevice();
    }

    /**
     * Class.forName loads and initialises the class with this class's loader; only
     * ClassNotFoundException becomes false, while linkage or initialiser errors propagate.
     */
    protected boolean classExists(final String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    protected Optional<SyveTroAppInfo> findBrandPackage(Context context, String packageName) {
        return PluginVersionChecker.findPluginVersion(context, packageName);
    }


    /**
     * @param brandStubVersion brand plugin version installed on device.
     * @param versionToDevice  plugin version predicate to device model map
     * @return Detected device model
     */
    protected DeviceModel2 matchVersion(SyveTroAppInfo brandStubVersion, List<Map.Entry<VersionPredicate, DeviceModel2>> versionToDevice) {
        // Entries are tried in list order and the first accepting predicate wins, so if two
        // predicates both accept the installed version, the earlier entry's model is returned.
        for (Map.Entry<VersionPredicate, DeviceModel2> entry : versionToDevice) {
            VersionPredicate predicateChecker = entry.getKey();
            if (predicateChecker.accepts(brandStubVersion)) {
                return entry.getValue();
            }
        }
        // Reached only when no predicate accepts the version, so an installed but unmatched plugin
        // maps to INCOMPATIBLE.
        LOGGER.warn("Platform signed MDM plugin is installed, but version {} is not supported!", brandStubVersion.getVersionString());
        return DeviceModel2.INCOMPATIBLE;
    }

    protected boolean hasManufacturerOfDevice() {
        // Same manufacturer test as getVendor, reduced to whether any vendor matches.
        return FluentStream.of(vendors).findFirst(new Predicate2<Vendor2>() {
            @Override
            public Boolean invoke(Vendor2 vendor) {
                return vendor.isManufacturerOf(DeviceInfo2.getManufacturer());
            }
        }).isPresent();
    }

    protected boolean isSystemUidPackage(PackageInfo packageInfo) {
        return packageInfo != null && SHARED_UID_SYSTEM.equals(packageInfo.sharedUserId);
    }

    /**
     * Resolves the package for the key enterprise and returns true only when it exists and runs
     * under the system shared UID; an absent resolution or a NameNotFoundException yields false.
     */
    protected boolean isEnterpriseSharedUid(Context context) {
        Optional<String> enterprisePackage = EnterprisePackageResolver.resolvePackage(context, "enterprise");
        if (enterprisePackage.isPresent()) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(enterprisePackage.get(), 0);
                return isSystemUidPackage(packageInfo);
            } catch (PackageManager.NameNotFoundException e) {
                LOGGER.debug("Package {} not found", enterprisePackage.get(), e);
            }
        }
        return false;
    }

}
