/*
 * Holds one package's app-control counters and flags and carries them across process boundaries as
 * a Parcelable. Three constructors fill the same nine fields: from a Parcel, from explicit
 * arguments, or from a Builder whose defaults match the field defaults. writeToParcel and the
 * Parcel constructor must keep one field order, and AppStatus travels as its int code, turned back
 * by fromRaw. equals and hashCode cover all nine fields, and toBuilder copies an instance into a
 * Builder for editing.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.os.Parcel;
import android.os.Parcelable;

public class AppPropertyInfo implements Parcelable {
    /**
     * Parcel calls createFromParcel to rebuild an instance and newArray when unmarshalling typed
     * arrays.
     */
    public static final Creator<AppPropertyInfo> CREATOR = new Creator<AppPropertyInfo>() {
        @Override
        public AppPropertyInfo createFromParcel(Parcel source) {
            return new AppPropertyInfo(source);
        }

        @Override
        public AppPropertyInfo[] newArray(int size) {
            return new AppPropertyInfo[size];
        }
    };
    /**
     * These fields are public and mutable, so changing one after an instance sits in a hash set or
     * map changes its hash; only packageName is final.
     */
    public AppStatus appStatus;
    public int anrCount;
    public int crashedCount;
    public int installCount;
    public int uninstallCount;
    public boolean isEnabledInstall;
    public boolean isEnabledUninstall;
    public boolean isMDMInstall;
    public final String packageName;

    public AppPropertyInfo(Parcel in) {
        // The defaults are overwritten below; reads must follow writeToParcel's order exactly: one
        // string, four counter ints, the status int, then three bytes.
        this.appStatus = AppStatus.DEFAULT;
        this.isEnabledInstall = true;
        this.isEnabledUninstall = true;
        this.isMDMInstall = false;
        this.packageName = in.readString();
        this.installCount = in.readInt();
        this.uninstallCount = in.readInt();
        this.crashedCount = in.readInt();
        this.anrCount = in.readInt();
        // A code outside 0 to 3 makes fromRaw throw, so unmarshalling the whole instance fails.
        this.appStatus = AppStatus.fromRaw(in.readInt());
        // Booleans travel as bytes; only 1 reads as true, any other byte as false.
        this.isEnabledInstall = in.readByte() == (byte) 1;
        this.isEnabledUninstall = in.readByte() == (byte) 1;
        this.isMDMInstall = in.readByte() == (byte) 1;
    }

    /**
     * Values are stored as given; with a null appStatus, writeToParcel and hashCode throw
     * NullPointerException, and a null packageName does the same for hashCode and for equals when
     * it is on this side.
     */
    public AppPropertyInfo(String packageName, int installCount, int uninstallCount, int crashedCount, int anrCount, AppStatus appStatus, boolean isEnabledInstall, boolean isEnabledUninstall, boolean isMDMInstall) {
        this.appStatus = AppStatus.DEFAULT;
        this.isEnabledInstall = true;
        this.isEnabledUninstall = true;
        this.isMDMInstall = false;
        this.packageName = packageName;
        this.installCount = installCount;
        this.uninstallCount = uninstallCount;
        this.crashedCount = crashedCount;
        this.anrCount = anrCount;
        this.appStatus = appStatus;
        this.isEnabledInstall = isEnabledInstall;
        this.isEnabledUninstall = isEnabledUninstall;
        this.isMDMInstall = isMDMInstall;
    }

    /**
     * Copies the builder's values at call time, so later builder calls don't alter an instance
     * already built.
     */
    private AppPropertyInfo(Builder builder) {
        this.appStatus = AppStatus.DEFAULT;
        this.isEnabledInstall = true;
        this.isEnabledUninstall = true;
        this.isMDMInstall = false;
        this.packageName = builder.packageName;
        this.installCount = builder.installCount;
        this.uninstallCount = builder.uninstallCount;
        this.crashedCount = builder.crashedCount;
        this.anrCount = builder.anrCount;
        this.appStatus = builder.appStatus;
        this.isEnabledInstall = builder.isEnabledInstall;
        this.isEnabledUninstall = builder.isEnabledUninstall;
        this.isMDMInstall = builder.isMDMInstall;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all nine fields, so toBuilder(x).build() equals x, and
     * toBuilder(x).installCount(5).build() differs from x only in installCount.
     */
    public static Builder toBuilder(AppPropertyInfo other) {
        return builder().packageName(other.packageName).installCount(other.installCount).uninstallCount(other.uninstallCount).crashedCount(other.crashedCount).anrCount(other.anrCount).appStatus(other.appStatus).enabledInstall(other.isEnabledInstall).enabledUninstall(other.isEnabledUninstall).mdmInstall(other.isMDMInstall);
    }

    /**
     * Comparing getClass means a subclass instance never equals a plain AppPropertyInfo, even with
     * identical fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppPropertyInfo that = (AppPropertyInfo) o;
        if (this.installCount != that.installCount) {
            return false;
        }
        if (this.uninstallCount != that.uninstallCount) {
            return false;
        }
        if (this.crashedCount != that.crashedCount) {
            return false;
        }
        if (this.anrCount != that.anrCount) {
            return false;
        }
        if (this.appStatus != that.appStatus) {
            return false;
        }
        if (this.isEnabledInstall != that.isEnabledInstall) {
            return false;
        }
        if (this.isEnabledUninstall != that.isEnabledUninstall) {
            return false;
        }
        if (this.isMDMInstall != that.isMDMInstall) {
            return false;
        }
        // String.equals gives false for a null argument, so only a null on this side throws here.
        return this.packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        int i;
        // Folds each field into result with a factor of 31, in equals order, booleans as 1 or 0;
        // installCount passes through seven more multiplications, so instances differing only by
        // installCount 1 differ in hash by 31^7, wrapped by int overflow. Enum hashCode is an
        // identity hash, so values differ between processes.
        int result = (((((((((((this.packageName.hashCode() * 31) + this.installCount) * 31) + this.uninstallCount) * 31) + this.crashedCount) * 31) + this.anrCount) * 31) + this.appStatus.hashCode()) * 31) + (this.isEnabledInstall ? 1 : 0);
        if (this.isEnabledUninstall) {
            i = 1;
        } else {
            i = 0;
        }
        result = (((result * 31) + i) * 31) + (this.isMDMInstall ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppPropertyInfo{packageName='" + this.packageName + "', installCount=" + this.installCount + ", uninstallCount=" + this.uninstallCount + ", crashedCount=" + this.crashedCount + ", anrCount=" + this.anrCount + ", appStatus=" + this.appStatus + ", isEnabledInstall=" + this.isEnabledInstall + ", isEnabledUninstall=" + this.isEnabledUninstall + ", isMDMInstall=" + this.isMDMInstall + '}';
    }

    @Override
    public int describeContents() {
        // Zero declares that none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeInt(this.installCount);
        dest.writeInt(this.uninstallCount);
        dest.writeInt(this.crashedCount);
        dest.writeInt(this.anrCount);
        // Writes the enum's explicit code, not its ordinal, which is what fromRaw expects on the
        // read side.
        dest.writeInt(this.appStatus.getStatus());
        dest.writeByte(this.isEnabledInstall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnabledUninstall ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMDMInstall ? (byte) 1 : (byte) 0);
    }

    public static final class Builder {
        private int anrCount;
        /**
         * Defaults mirror the constructors' starting values: DEFAULT status, install and uninstall
         * enabled, not an MDM install, zero counts, and a null packageName.
         */
        private AppStatus appStatus = AppStatus.DEFAULT;
        private int crashedCount;
        private int installCount;
        private boolean isEnabledInstall = true;
        private boolean isEnabledUninstall = true;
        private boolean isMDMInstall = false;
        private String packageName;
        private int uninstallCount;

        private Builder() {
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder installCount(int installCount) {
            this.installCount = installCount;
            return this;
        }

        public Builder uninstallCount(int uninstallCount) {
            this.uninstallCount = uninstallCount;
            return this;
        }

        public Builder crashedCount(int crashedCount) {
            this.crashedCount = crashedCount;
            return this;
        }

        public Builder anrCount(int anrCount) {
            this.anrCount = anrCount;
            return this;
        }

        public Builder appStatus(AppStatus appStatus) {
            this.appStatus = appStatus;
            return this;
        }

        public Builder enabledInstall(boolean enabledInstall) {
            this.isEnabledInstall = enabledInstall;
            return this;
        }

        public Builder enabledUninstall(boolean enabledUninstall) {
            this.isEnabledUninstall = enabledUninstall;
            return this;
        }

        public Builder mdmInstall(boolean mdmInstall) {
            this.isMDMInstall = mdmInstall;
            return this;
        }

        /**
         * build() checks nothing, so a builder given no packageName yields an instance whose
         * hashCode throws NullPointerException.
         */
        public AppPropertyInfo build() {
            return new AppPropertyInfo(this);
        }
    }

    /**
     * Codes are set explicitly and are what parcels carry, so they stay fixed even if the
     * constants are reordered.
     */
    public enum AppStatus {
        DEFAULT(0),
        ENABLED(1),
        DISABLED_SOFT(2),
        DISABLED_HARD(3);

        private final int status;

        AppStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return this.status;
        }

        public static AppStatus fromRaw(int raw) {
            switch (raw) {
                case 0:
                    return DEFAULT;
                case 1:
                    return ENABLED;
                case 2:
                    return DISABLED_SOFT;
                case 3:
                    return DISABLED_HARD;
                default:
                    // Any code other than 0 to 3 lands here.
                    throw new IllegalArgumentException("Unknown status code");
            }
        }

        @Override
        public String toString() {
            // Prints the numeric code, not the constant name, so for DISABLED_SOFT
            // AppPropertyInfo.toString shows appStatus=AppStatus{status=2}.
            return "AppStatus{" +
                    "status=" + getStatus() +
                    '}';
        }
    }
}
