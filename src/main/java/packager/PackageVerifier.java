/*
 * Checks a package against an expected version; maps a checksum to a status.
 */
package packager;

public interface PackageVerifier {

    boolean matchesPackage(String packageName, String expectedVersion);

    PackageInstallStatus getInstallStatus(String checksum);
}
