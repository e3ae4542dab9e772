/*
 * Installs an APK from a path with the given flags and reports success; the call may be
 * interrupted while it waits.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

public interface PackageInstallerAdapter {
    boolean installApplication(String apkPath, InstallFlags installFlags) throws InterruptedException;
}
