/*
 * Immutable major.minor.build version read by Gson from the Major, Minor and Build keys; format
 * joins them with dots, for example 4, 2, 17 gives "4.2.17".
 */
package app.discovery.model;

import com.google.common.base.Objects;

import com.google.gson.annotations.SerializedName;

public final class VersionInfo {

    @SerializedName("Build")
    private final int build;

    @SerializedName("Major")
    private final int major;

    @SerializedName("Minor")
    private final int minor;

    /**
     * The arguments run major, minor, build, although build is declared first.
     */
    public VersionInfo(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    public String format() {
        return major + "." + minor + "." + build;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != VersionInfo.class) {
            return false;
        }
        final VersionInfo that = (VersionInfo) o;
        // Objects.equal boxes the ints here, which compares the same as ==.
        return Objects.equal(major, that.major) &&
                Objects.equal(minor, that.minor) &&
                Objects.equal(build, that.build);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(major, minor, build);
    }

    @Override
    public String toString() {
        return format();
    }

}
