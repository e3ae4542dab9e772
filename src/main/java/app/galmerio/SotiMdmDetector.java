/*
 * Detects the enterprise agent's MDM level on any vendor. isDetected relies only on the enterprise
 * shared-uid check, and getMdm maps the version of the enterprise brand package to a DeviceModel2
 * through MDM_VERSION_MAP. The result is cached after the first getMdm, so the supported and
 * detected sets stay fixed for this instance's life.
 */
package app.galmerio;

import app.policy.DeviceModel2;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import app.function.Predicate2;
import app.policy.Vendor2;
import app.stream.FluentStream;
import app.util2.DeviceInfo2;
import app.version.SyveTroAppInfo;
import app.version.VersionPredicate;

import java.util.AbstractMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SotiMdmDetector extends BaseMdmDetector {
    /**
     * Ranges are consecutive, each ending where the next begins, and the last is open-ended from
     * 2.2. For example, 1.21 lies only inside the 1.20 to 1.22 range and gives SOTI_MDM120.
     * Whether a shared boundary such as 1.20 goes to the lower or the upper entry depends on
     * VersionPredicate.range and on matchVersion.
     */
    private static final List<Map.Entry<VersionPredicate, DeviceModel2>> MDM_VERSION_MAP = Lists.newArrayList(
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 18), SyveTroAppInfo.of(1, 20)), DeviceModel2.SOTI_MDM118),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 20), SyveTroAppInfo.of(1, 22)), DeviceModel2.SOTI_MDM120),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 22), SyveTroAppInfo.of(1, 25)), DeviceModel2.SOTI_MDM122),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 25), SyveTroAppInfo.of(1, 26)), DeviceModel2.SOTI_MDM125),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 26), SyveTroAppInfo.of(1, 27)), DeviceModel2.SOTI_MDM126),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 27), SyveTroAppInfo.of(2, 2)), DeviceModel2.SOTI_MDM127),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.atOrAbove(SyveTroAppInfo.of(2, 2)), DeviceModel2.SOTI_MDM22));

    private DeviceModel2 cachedMdm;

    public SotiMdmDetector(Context context) {
        // Accepts every Vendor2, because detection rests on the shared-uid check rather than on the
        // manufacturer.
        super(context, EnumSet.allOf(Vendor2.class));
    }

    private DeviceModel2 detectMdm(SyveTroAppInfo mdmInfo) {
        final DeviceModel2 mdm = matchVersion(mdmInfo, MDM_VERSION_MAP);
        // An INCOMPATIBLE match is reported as SOTI_MDM10 instead, so this method never returns
        // INCOMPATIBLE.
        return mdm == DeviceModel2.INCOMPATIBLE ? DeviceModel2.SOTI_MDM10 : mdm;
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean exact) {
        return getMdm().listSupportedMdms();
    }

    /**
     * Returns the first Vendor2, in enum order, whose isManufacturerOf accepts the device
     * manufacturer, or Vendor2.SOTI when none does.
     */
    @Override
    public Vendor2 getVendor() {
        return FluentStream.of(Vendor2.values())
                .findFirst(new Predicate2<Vendor2>() {
                    @Override
                    public Boolean invoke(Vendor2 vendor) {
                        return vendor.isManufacturerOf(DeviceInfo2.getManufacturer());
                    }
                })
                .or(Vendor2.SOTI);
    }

    @Override
    public boolean isDetected(boolean exact) {
        return isEnterpriseSharedUid(context);
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean exact) {
        return EnumSet.of(getMdm());
    }

    public DeviceModel2 getMdm() {
        if (cachedMdm == null) {
            // SOTI_MDM10 is also the answer when no enterprise brand package is found.
            DeviceModel2 resultMdm = DeviceModel2.SOTI_MDM10;
            final Optional<SyveTroAppInfo> mdmInfo = findBrandPackage(context, "enterprise");
            if (mdmInfo.isPresent()) {
                resultMdm = detectMdm(mdmInfo.get());
            }
            // The value is cached even when it is the fallback, so a package installed later is
            // not seen by this instance.
            cachedMdm = resultMdm;
        }
        return cachedMdm;
    }
}
