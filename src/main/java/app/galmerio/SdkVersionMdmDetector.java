/*
 * Implements the detector contract without a Context, using an SDK level and a manufacturer string
 * given at construction. Models come from the AndroidVersion mapping of that SDK level, and the
 * vendor is the first Vendor2 constant that claims the manufacturer, with GENERIC as the fallback.
 * Both detection and enabling simply follow the stub flag.
 */
package app.galmerio;

import java.util.EnumSet;
import java.util.Set;

import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.function.Predicate2;
import device.control.AndroidVersion;
import strings.StringKey;
import app.stream.FluentStream;

public class SdkVersionMdmDetector implements MdmDetector {
    private final int sdkVersion;
    private final String manufacturer;

    public SdkVersionMdmDetector(final int sdkVersion, final String manufacturer) {
        this.sdkVersion = sdkVersion;
        this.manufacturer = manufacturer;
    }

    @Override
    public Set<DeviceModel2> getEligibleMdms(final boolean isRunningOnStub) {
        return EnumSet.noneOf(DeviceModel2.class);
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(final boolean isRunningOnStub) {
        // Same mapping as getDetectedMdms, expanded through listSupportedMdms.
        return AndroidVersion.fromSdkVersion(this.sdkVersion).getMdmAssociation().listSupportedMdms();
    }

    @Override
    public StringKey getPolicy() {
        return StringKey.DISCOVERY_CERTIFICATE_MISMATCH;
    }

    @Override
    public Vendor2 getVendor() {
        // Constants are scanned in declaration order, so if two vendors claim the same
        // manufacturer, the earlier one wins.
        return FluentStream.ofArray(Vendor2.values())
                .findFirst(new Predicate2<Vendor2>() {
                    @Override
                    public Boolean invoke(Vendor2 vendor) {
                        return vendor.isManufacturerOf(SdkVersionMdmDetector.this.manufacturer);
                    }
                })
                .or(Vendor2.GENERIC);
    }

    @Override
    public boolean isDetected(final boolean isRunningOnStub) {
        return isRunningOnStub;
    }

    @Override
    public boolean isEnabled(final boolean isRunningOnStub) {
        return isRunningOnStub;
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(final boolean isRunningOnStub) {
        return EnumSet.of(AndroidVersion.fromSdkVersion(this.sdkVersion).getMdmAssociation());
    }
}
