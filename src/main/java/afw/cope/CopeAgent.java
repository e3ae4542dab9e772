/*
 * Declares the operations the profile side can ask of the COPE agent: start and stop, package
 * install and removal, signature and firmware queries, app filtering and file access.
 * CopeProfileModule binds it as a singleton to DeviceOwnerServiceWrapper, and
 * PluginInstallerBridge reaches it through installExistingPackage and removePackage.
 */
package afw.cope;

import android.os.ParcelFileDescriptor;

import com.google.common.base.Optional;

import java.util.Collection;

import policy.feature.FeatureReportDescriptor;

import app.messagebus.Message2;

public interface CopeAgent {
    void startAgent();

    void stopAgent();

    boolean installSignedPackage(final byte[] packageBytes);

    ParcelFileDescriptor openFileDescriptor(final String filePath);

    Optional<String> getFirmwareVersion();

    boolean validateSignature(String packageName, String version, String signature);

    boolean applyAppFilter(final Collection<FeatureReportDescriptor> applicationsFilter);

    boolean isSupported(Message2 message);

    boolean isCopeEnabled();

    void uninstallApps(String[] appsToUninstall);

    boolean installExistingPackage(final String packageName);

    boolean removePackage(final String packageName);
}
