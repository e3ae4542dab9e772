package net.quaritor.mobicontrol.appcontrol;

public final class NoopPackageUninstallerAdapter implements PackageUninstallerAdapter {

    /**
     * Reports failure for every package, ignores flags, and uninstalls nothing.
     */
    @Override
    public boolean uninstallApplication(String applicationId, int flags) {
        return false;
    }
}
