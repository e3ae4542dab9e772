/*
 * Builds a parcelable package descriptor from script path, type, result and name.
 */
package packager;

public interface PackageRequestFactory {
    PackageDescriptorParcelable createRequest(String scriptFilePath, int type, int result, String packageName);
}
