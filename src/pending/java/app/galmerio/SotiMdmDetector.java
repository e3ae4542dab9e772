package app.galmerio;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import app.function.Predicate2;
import app.policy.DeviceModel;
import app.policy.Vendor;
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
     * Ordered by version. Adjacent ranges share endpoints (1.20 ends one range and starts the
     * next), so the range bounds decide which model a boundary version gets. Anything from 2.2
     * upward maps to SOTI_MDM22.
     */
    private static final List<Map.Entry<VersionPredicate, DeviceModel>> MDM_VERSION_MAP = Lists.newArrayList(
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 18), SyveTroAppInfo.of(1, 20)), DeviceModel.SOTI_MDM118),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 20), SyveTroAppInfo.of(1, 22)), DeviceModel.SOTI_MDM120),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 22), SyveTroAppInfo.of(1, 25)), DeviceModel.SOTI_MDM122),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 25), SyveTroAppInfo.of(1, 26)), DeviceModel.SOTI_MDM125),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 26), SyveTroAppInfo.of(1, 27)), DeviceModel.SOTI_MDM126),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(SyveTroAppInfo.of(1, 27), SyveTroAppInfo.of(2, 2)), DeviceModel.SOTI_MDM127),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.atOrAbove(SyveTroAppInfo.of(2, 2)), DeviceModel.SOTI_MDM22));

    /**
     * Filled lazily by getMdm() and never reset, so a package change after the first call is not
     * reflected by this instance.
     */
    private DeviceModel cachedMdm;

    public SotiMdmDetector(Context context) {
        // Accepts every Vendor, because detection rests on the shared-uid check rather than on the
        // manufacturer.
        super(context, EnumSet.allOf(Vendor.class));
    }

    /**
     * When matchVersion reports INCOMPATIBLE, this detector still reports SOTI_MDM10, so it never
     * yields INCOMPATIBLE.
     */
    private DeviceModel detectMdm(SyveTroAppInfo mdmInfo) {
        final DeviceModel mdm = matchVersion(mdmInfo, MDM_VERSION_MAP);
        return mdm == DeviceModel.INCOMPATIBLE ? DeviceModel.SOTI_MDM10 : mdm;
    }

    @Override
    public Set<DeviceModel> getSupportedMdms(boolean exact) {
        return getMdm().listSupportedMdms();
    }

    /**
     * Returns the first Vendor, in enum order, whose isManufacturerOf accepts the device
     * manufacturer, or Vendor.SOTI when none does.
     */
    @Override
    public Vendor getVendor() {
        return FluentStream.of(Vendor.values())
                .findFirst(new Predicate2<Vendor>() {
                    @Override
                    public Boolean invoke(Vendor vendor) {
                        return vendor.isManufacturerOf(DeviceInfo2.getManufacturer());
                    }
                })
                .or(Vendor.SOTI);
    }

    /**
     * exact is ignored.
     */
    @Override
    public boolean isDetected(boolean exact) {
        return isEnterpriseSharedUid(context);
    }

    @Override
    public Set<DeviceModel> getDetectedMdms(boolean exact) {
        return EnumSet.of(getMdm());
    }

    /**
     * With no "enterprise" brand package the result is SOTI_MDM10.
     */
    public DeviceModel getMdm() {
        if (cachedMdm == null) {
            DeviceModel resultMdm = DeviceModel.SOTI_MDM10;
            final Optional<SyveTroAppInfo> mdmInfo = findBrandPackage(context, "enterprise");
            if (mdmInfo.isPresent()) {
                resultMdm = detectMdm(mdmInfo.get());
            }
            cachedMdm = resultMdm;
        }
        return cachedMdm;
    }
}
