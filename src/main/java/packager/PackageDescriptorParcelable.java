/*
 * Declares read access to a descriptor's content path, per-index offsets and timestamps, names and
 * order, plus a compatibility check.
 */
package packager;

public interface PackageDescriptorParcelable {

    int describeContents();

    void setFlags(int flags);

    boolean isCompatible(PackageDescriptor descriptor);

    String getContentPath();

    long getOffset(int index);

    long getTimestamp(int index);

    String getName();

    String getFileName();

    int getOrder();
}
