/*
 * Describes a package download request as a name, a per-unit size step, a per-unit time step and a
 * version string, and carries it between processes as a Parcelable. Offsets and timestamps scale
 * linearly with a unit count, and the version serves as the container id checked by isCompatible
 * and as a suffix on the generated file name.
 */
package net.quaritor.mobicontrol.packager;

import android.os.Parcel;
import android.os.Parcelable;

import packager.PackageDescriptor;
import packager.PackageDescriptorParcelable;

import java.util.Arrays;

public class AndroidPackageDownloadDescriptor implements PackageDescriptorParcelable, Parcelable {

    public static final Creator<PackageDescriptorParcelable> CREATOR = new Creator<PackageDescriptorParcelable>() {
        @Override
        public PackageDescriptorParcelable createFromParcel(final Parcel in) {
            return new AndroidPackageDownloadDescriptor(in);
        }

        @Override
        public PackageDescriptorParcelable[] newArray(final int size) {
            PackageDescriptorParcelable[] arr = new PackageDescriptorParcelable[size];
            Arrays.fill(arr, null);
            return arr;
        }

    };

    private final int sizePerUnit;
    private final String version;
    private final String name;
    /**
     * Set through setFlags and not parcelled, so a copy rebuilt from a Parcel has order 0.
     */
    private int order;
    private final int timePerUnit;

    AndroidPackageDownloadDescriptor(final String argName, final int argSizePerUnit, final int argTimePerUnit, final String argVersion) {
        this.name = argName;
        this.sizePerUnit = argSizePerUnit;
        this.timePerUnit = argTimePerUnit;
        this.version = argVersion;
        order = 0;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("AndroidPackageDownloadDescriptor ")
                .append("{").append(getName()).append(", ").append(getOrder()).append(", ")
                .append(sizePerUnit).append(", ").append(timePerUnit).append(", ")
                .append(getContentPath()).append(", ").append(getFileName()).append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    public AndroidPackageDownloadDescriptor(final Parcel in) {
        name = in.readString();
        sizePerUnit = in.readInt();
        timePerUnit = in.readInt();
        version = in.readString();
    }

    @Override
    public void setFlags(final int flags) {
        this.order = flags;
    }

    /**
     * Matches when the descriptor's name equals this name and its container id equals the stored
     * version string.
     */
    @Override
    public boolean isCompatible(final PackageDescriptor src) {
        return src.getName().equals(name) && src.getCertificateInfo().getId().equals(version);
    }

    @Override
    public String getContentPath() {
        return version;
    }

    /**
     * The long cast happens before multiplying, so large products do not overflow int: 65536 *
     * 40000 gives 2621440000.
     */
    @Override
    public long getOffset(final int delta) {
        return sizePerUnit * (long) delta;
    }

    @Override
    public long getTimestamp(final int delta) {
        return timePerUnit * (long) delta;
    }

    @Override
    public String getFileName() {
        // Name "app" with version "0" gives "%pkg%app.pcg"; version "3" gives "%pkg%app.pcg_3",
        // matching the suffix AndroidPackageDescriptor adds for a container id.
        return "%pkg%" + name + ".pcg" + ("0".equals(version) ? "" : ("_" + version));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeInt(sizePerUnit);
        dest.writeInt(timePerUnit);
        dest.writeString(version);
    }

}
