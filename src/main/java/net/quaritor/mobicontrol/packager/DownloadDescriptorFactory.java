/*
 * Serves as the package request factory by wrapping each call's name, size step, time step and
 * version in a new AndroidPackageDownloadDescriptor.
 */
package net.quaritor.mobicontrol.packager;

import packager.PackageRequestFactory;
import packager.PackageDescriptorParcelable;

public class DownloadDescriptorFactory implements PackageRequestFactory {
    @Override
    public PackageDescriptorParcelable createRequest(final String name, final int sizeStepPerCall, final int timeStepPerCall, final String version) {
        return new AndroidPackageDownloadDescriptor(name, sizeStepPerCall, timeStepPerCall, version);
    }
}
