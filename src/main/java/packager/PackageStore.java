/*
 * Declares the package store contract: status, state and uninstall by package id, which may throw
 * MobiControlException, plus callback registration, descriptor saving and command-driven install
 * returning an int.
 */
package packager;

import net.quaritor.mobicontrol.MobiControlException;

import app.pcg.PackageCallback;

public interface PackageStore {
    int getStatus(final String packageId) throws MobiControlException;

    void registerCallback(final PackageCallback callback);

    void saveDescriptor(PackageDescriptor descriptor);

    int installPackage(String command, final PackageCallback callback);

    int uninstallPackage(final String packageId) throws MobiControlException;

    int getPackageState(final String packageId) throws MobiControlException;
}
