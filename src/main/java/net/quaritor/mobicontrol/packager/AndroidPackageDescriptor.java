/*
 * Holds one package's install record, exposes it through the PackageDescriptor interface, and
 * carries it across processes as a Parcelable. Instances come from the static fromFile method or
 * from one of two constructors; the package-private one derives the file location from a
 * PathProvider and stores a device API level. Several interface getters and setters map onto
 * fields whose names differ from the method names, so the mapping in each accessor, not the field
 * name, defines what a caller sees. Equality and hashing rest only on the database id, and
 * getInstaller builds a fresh install schedule from the stored time and window fields on every
 * call.
 */
package net.quaritor.mobicontrol.packager;

import android.os.Parcel;
import android.os.Parcelable;

import app.util2.TimeZoneProvider;
import app.util2.StringUtils;
import app.util2.Enums;

import app.pcg.PackageUtils;

import packager.PackageAction;
import packager.PackageDependency;
import packager.PackageDependency2;
import packager.PackageDescriptor;
import packager.PackageInstallStatus;

import app.storage2.PathProvider;

import container.Container;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AndroidPackageDescriptor implements PackageDescriptor, Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor, which must read fields in the
     * same order writeToParcel writes them.
     */
    public static final Creator<AndroidPackageDescriptor> CREATOR = new Creator<AndroidPackageDescriptor>() {
        @Override
        public AndroidPackageDescriptor createFromParcel(final Parcel in) {
            return new AndroidPackageDescriptor(in);
        }

        @Override
        public AndroidPackageDescriptor[] newArray(final int size) {
            AndroidPackageDescriptor[] arr = new AndroidPackageDescriptor[size];
            Arrays.fill(arr, null);
            return arr;
        }

    };

    /**
     * Supplied as order by the constructors (fromProperties passes its state argument here) and
     * returned by getStatus.
     */
    private final int order;

    /**
     * Passed to PackageInstallSchedule, which converts it with DateUtils2.fromFileTime; fromFile
     * stores System.currentTimeMillis here instead, and getSize returns it.
     */
    private final Long installDate;

    private final List<PackageDependency> dependencies;
    private final Container container;
    /**
     * Nonzero means the install date is already UTC; zero makes the schedule subtract the time
     * zone offset. getAttempts returns this same value.
     */
    private final int useUtc;

    private Long databaseId;
    private String version;
    private PackageAction action;
    private PackageInstallStatus installationStatus;
    /**
     * Exposed through isInstalled and setEnabled, and inverted by isUninstallRequired.
     */
    private boolean noUninstall;
    /**
     * Exposed through isInstallable and setReported.
     */
    private boolean backup;

    /**
     * Package file path, with an underscore and the container id appended for any container id
     * other than null, empty or "0".
     */
    private final String location;
    private final String name;
    private final String packageInfoVersion;
    private final String packageId;


    /**
     * Read by isEnabled and written by setSilent; fromProperties sets it to false only for a
     * PENDING_INSTALL action.
     */
    private boolean contentDownloaded;
    /**
     * Install windows joined with '|' as built by PackageDescriptorFactory; getMessage returns
     * this string.
     */
    private String installWindows;
    private boolean installWindowsUtc;
    private final List<PackageDependency2> statesDependencies;

    /**
     * Builds a descriptor for a loose package file with a temporary id, the file's base name, a
     * PENDING_INSTALL action, the current time in milliseconds as install date, packageId "1", no
     * dependencies and no install windows. Container id "0" leaves the full path as the location,
     * so "/sdcard/app.pcg" gives name "app.pcg" and location "/sdcard/app.pcg".
     */
    public static AndroidPackageDescriptor fromFile( String file) {

        final File f = new File( file);
        return new AndroidPackageDescriptor(
                PackageUtils.nextTemporaryId(),
                f.getName(),
                PackageAction.PENDING_INSTALL,
                null,
                null,
                System.currentTimeMillis(),
                "1",
                PackageInstallStatus.UNKNOWN,
                0,
                false,
                false,
                0,
                Collections.<PackageDependency> emptyList(),
                file,
                true,
                "",
                true,
                "0",
                Collections.<PackageDependency2>emptyList()
        );
    }

    /**
     * Delegates to a freshly built install schedule: true when the given time is past the base
     * time and inside an open install window, or when there are no windows.
     */
    @Override
    public boolean isVersionAtLeast( long packageFileTime) {
        return getInstaller().shouldInstallAt(packageFileTime);
    }

    /**
     * Creates a new PackageInstallSchedule on each call from the id, install date, UTC flag and
     * window settings, so later changes to these fields show up in the next schedule; the id
     * string becomes part of the schedule id.
     */
    @Override
    public PackageInstallSchedule getInstaller() {
        return new PackageInstallSchedule(Long.toString(getId()), installDate, useUtc, installWindows, installWindowsUtc, new TimeZoneProvider());
    }

    public AndroidPackageDescriptor(
            final Long databaseId,
            final String name,
            final PackageAction action,
            final String packageInfoVersion,
            final String version,
            final Long installDate,
            final String packageId,
            final PackageInstallStatus installationStatus,
            final int useUtc,
            final boolean noUninstall,
            final boolean backup,
            final int order,
            final List<PackageDependency> dependencies,
            final String location,
            final boolean contentDownloaded,
            final String installWindows,
            final boolean installWindowsUtc,
            final String containerId,
            final List<PackageDependency2> statesDependencies) {

        this.databaseId = databaseId;
        this.name = name;
        this.action = action;
        this.packageInfoVersion = packageInfoVersion;
        this.version = version;
        this.installDate = installDate;
        this.packageId = packageId;
        this.installationStatus = installationStatus;
        this.useUtc = useUtc;
        this.noUninstall = noUninstall;
        this.backup = backup;
        this.order = order;
        this.dependencies = dependencies;
        // Example: location "/pcg/app.pcg" with containerId "7" becomes "/pcg/app.pcg_7"; null, ""
        // or "0" leave it as is.
        if(StringUtils.isNullOrEmpty(containerId) || "0".equals(containerId)) {
            this.location = location;
        }else{
            this.location = location + "_" + containerId;
        }

        this.contentDownloaded = contentDownloaded;
        this.installWindows = installWindows;
        this.installWindowsUtc = installWindowsUtc;
        // Only null maps to the empty container; "" and "0" still go through Container.of even
        // though they add no location suffix.
        this.container = null == containerId ? Container.empty() : Container.of(containerId);
        this.statesDependencies = statesDependencies;
    }

    /**
     * Used by PackageDescriptorFactory: derives the location from pathProvider.getPcgPath(name)
     * before the delegated constructor applies the container suffix, and stores deviceApiLevel as
     * extraData.
     */
    AndroidPackageDescriptor(
            final Long databaseId,
            final String name,
            final PackageAction action,
            final String packageInfoVersion,
            final String version,
            final Long installDate,
            final String packageId,
            final PackageInstallStatus installationStatus,
            final int useUtc,
            final boolean noUninstall,
            final boolean backup,
            final int order,
            final List<PackageDependency> dependencies,
            final boolean contentDownloaded,
            final String installWindows,
            final boolean installWindowsUtc,
            final String containerId,
            final int deviceApiLevel,
            final PathProvider pathProvider,
            final List<PackageDependency2> statesDependencies) {


        this(databaseId,
                name,
                action,
                packageInfoVersion,
                version,
                installDate,
                packageId,
                installationStatus,
                useUtc,
                noUninstall,
                backup,
                order,
                dependencies,
                pathProvider.getPcgPath(name),
                contentDownloaded,
                installWindows,
                installWindowsUtc,
                containerId,
                statesDependencies

        );
        // Set after delegation because the public constructor has no such parameter and leaves
        // extraData at 0.
        extraData = deviceApiLevel;

    }

    private int extraData;

    /**
     * Returns extraData, which holds the device API level or LastEntry value given at construction
     * and is cleared by resetAttempts.
     */
    @Override
    public int getVersionCode(){
        return extraData;
    }

    /**
     * Reads fields in writeToParcel's order; a null packageInfoVersion or version comes back as an
     * empty string rather than null, and an unknown status name falls back to UNKNOWN.
     */
    private AndroidPackageDescriptor(final Parcel in) {
        databaseId = Long.valueOf(in.readLong());
        name = in.readString();
        action = PackageAction.fromCommandString(in.readString());
        packageInfoVersion = in.readString();
        version = in.readString();
        installDate = Long.valueOf(in.readLong());
        packageId = in.readString();
        installationStatus = Enums.getIfPresent(PackageInstallStatus.class, in.readString()).or(PackageInstallStatus.UNKNOWN);
        useUtc = in.readInt();
        noUninstall = in.readInt() > 0;
        backup = in.readInt() > 0;
        order = in.readInt();
        dependencies = PackageDependency.parseList(in.readString());
        location = in.readString();
        contentDownloaded = (in.readByte() != 0x0);
        installWindows = in.readString();
        installWindowsUtc = in.readInt() > 0;
        container = Container.of(in.readString());
        extraData = in.readInt();
        statesDependencies = PackageDependency2.fromJson(in.readString());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AndroidPackageDescriptor");
        sb.append("{id=").append(databaseId);
        sb.append(", name='").append(name).append('\'');
        sb.append(", packageInfoVersion='").append(packageInfoVersion).append('\'');
        sb.append(", state=").append(action);
        sb.append(", version='").append(version).append('\'');
        sb.append(", installDate=").append(installDate);
        sb.append(", packageId=").append(packageId);
        sb.append(", installationStatus=").append(installationStatus);
        sb.append(", useUTC=").append(useUtc);
        sb.append(", noUninstall=").append(noUninstall);
        sb.append(", backup=").append(backup);
        sb.append(", order=").append(order);
        sb.append(", dep=").append(dependencies);
        sb.append(", loc=").append(location);
        sb.append(", container=").append(container);
        sb.append(", contentDownloaded=").append(contentDownloaded);
        sb.append(", installWindows=").append(installWindows);
        sb.append(", areInstallWindowsUTC=").append(installWindowsUtc);
        sb.append(", extraData=").append(extraData);
        sb.append(", statesDependencies=").append(statesDependencies);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public List<PackageDependency2> getStatesDependencies(){
        return statesDependencies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets action enumerator which describes current state property of the package.
     * It shows by which action is in progress.
     *
     * @return current action of the package.
     */
    @Override
    public PackageAction getAction() {
        return action;
    }

    /**
     * Equality operator for package descriptor.
     *
     * @param other package object. to compare
     * @return true if objects are equal
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof AndroidPackageDescriptor)) {
            return false;
        }

        final AndroidPackageDescriptor thisDescriptor = this;
        final AndroidPackageDescriptor otherDescriptor = (AndroidPackageDescriptor) other;

        // Only the database id is compared, so descriptors with different names but the same id,
        // or both with null ids, count as equal.
        return null == thisDescriptor.databaseId ? null == otherDescriptor.databaseId : thisDescriptor.databaseId.equals(otherDescriptor.databaseId);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a null id hashes to 0, so all descriptors without an id share one hash
        // value.
        if (null == databaseId) {
            return 0;
        }
        return databaseId.hashCode();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here is the format the Parcel constructor reads back; changing one side
        // alone shifts every following field.
        dest.writeLong(databaseId);
        dest.writeString(name);
        // A null action, packageInfoVersion or version is written as an empty string.
        dest.writeString((null == action) ? "" : action.getCommand());
        dest.writeString((null == packageInfoVersion) ? "" : packageInfoVersion);
        dest.writeString((null == version) ? "" : version);
        dest.writeLong(installDate);
        dest.writeString(packageId);
        dest.writeString(installationStatus.name());
        dest.writeInt(useUtc);
        dest.writeInt(noUninstall ? 1 : 0);
        dest.writeInt(backup ? 1 : 0);
        dest.writeInt(order);
        // Dependency lists travel as JSON strings and are parsed back with
        // PackageDependency.parseList and PackageDependency2.fromJson.
        dest.writeString(PackageDependency.toJson(dependencies));
        dest.writeString(location);
        dest.writeByte((byte) (contentDownloaded ? 1 : 0));
        dest.writeString(installWindows);
        dest.writeByte((byte) (installWindowsUtc ? 1 : 0));
        dest.writeString(container.getId());
        dest.writeInt(extraData);
        dest.writeString(PackageDependency2.toJson2(statesDependencies));
    }

    /**
     * Sets the action to NO_ACTION and clears extraData; useUtc, which getAttempts returns, is
     * left unchanged.
     */
    @Override
    public void resetAttempts() {
        action = PackageAction.NO_ACTION;
        extraData = 0;
    }

    /**
     * Returns the value stored from the useUtc argument.
     */
    @Override
    public int getAttempts() {
        return useUtc;
    }

    @Override
    public boolean isUninstallRequired() {
        return !noUninstall;
    }

    /**
     * Returns the order value.
     */
    @Override
    public int getStatus() {
        return order;
    }

    @Override
    public Container getCertificateInfo() {
        return container;
    }

    @Override
    public List<PackageDependency> getDependencies() {
        return dependencies;
    }

    @Override
    public Long getId() {
        return databaseId;
    }

    @Override
    public void setId(final Long id) {
        this.databaseId = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getSize() {
        return installDate;
    }

    /**
     * Returns packageInfoVersion, read from the Ver key by fromProperties.
     */
    @Override
    public String getInstallPath() {
        return packageInfoVersion;
    }

    /**
     * Returns noUninstall, the same flag setEnabled writes and isUninstallRequired inverts.
     */
    @Override
    public boolean isInstalled() {
        return noUninstall;
    }

    /**
     * Moves the action to PENDING_UNINSTALL; release sets PENDING_INSTALL and markProcessed sets
     * DOWNLOADED.
     */
    @Override
    public void resetState() {
        action = PackageAction.PENDING_UNINSTALL;
    }

    @Override
    public void setEnabled(final boolean value) {
        noUninstall = value;
    }

    @Override
    public boolean isEnabled() {
        return contentDownloaded;
    }

    @Override
    public void setSilent(final boolean value) {
        contentDownloaded = value;
    }

    @Override
    public void setResult(final PackageInstallStatus result) {
        this.installationStatus = result;
    }

    @Override
    public PackageInstallStatus getResult() {
        return installationStatus;
    }

    @Override
    public boolean isInstallable() {
        return backup;
    }

    @Override
    public void markProcessed() {
        this.action = PackageAction.DOWNLOADED;
    }

    @Override
    public void setReported(final boolean value) {
        backup = value;
    }

    @Override
    public String getFilePath() {
        return location;
    }

    /**
     * Takes the last path segment of location, so a container suffix stays in it: "/pcg/app.pcg_7"
     * gives "app.pcg_7".
     */
    @Override
    public String getPackageFileName() {
        return new File(location).getName();
    }

    /**
     * Writes version, which getPackageId then returns.
     */
    @Override
    public void setPackageFileName(final String pkgFileName) {
        version = pkgFileName;
    }

    @Override
    public String getPackageId() {
        return version;
    }

    @Override
    public String getMessage() {
        return installWindows;
    }

    /**
     * Returns packageId, read from the PkgId key by fromProperties or set to "1" by fromFile.
     */
    @Override
    public String getPackageName() {
        return packageId;
    }

    @Override
    public boolean isRemovable() {
        return installWindowsUtc;
    }

    @Override
    public void release() {
        action = PackageAction.PENDING_INSTALL;
    }
}
