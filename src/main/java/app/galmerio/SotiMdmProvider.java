/*
 * Maps a plugin version onto SOTI model constants through ordered version ranges. The result is
 * cached per instance: detectVersion stores it, including INCOMPATIBLE, and isDetected,
 * getSupportedMdms and getDetectedMdms all read that stored value. The vendor is worked out
 * separately, from the device manufacturer, and does not depend on the plugin.
 */
package app.galmerio;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import app.function.Predicate2;
import app.policy.DeviceModel2;
import app.policy.PluginVersionChecker;
import app.policy.Vendor2;
import app.util2.DeviceInfo2;
import app.stream.FluentStream;
import app.version.SyveTroAppInfo;
import app.version.VersionPredicate;

import java.util.AbstractMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Applies to every vendor and takes its model from the "syvetro" plugin version.
 */
public class SotiMdmProvider extends BaseMdmDetector {

    /**
     * Contiguous ranges from 1.5 upward with uneven widths. A plugin version of 1.8 falls in 1.7
     * to 1.10 and gives SOTI_ANDROID_PLUS_MDM_17, and 1.30 gives SOTI_ANDROID_PLUS_MDM_127.
     */
    private static final List<Map.Entry<VersionPredicate, DeviceModel2>> VERSION_RANGES = Lists.newArrayList(
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 5), SyveTroAppInfo.of(1, 6)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_15),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 6), SyveTroAppInfo.of(1, 7)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_16),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 7), SyveTroAppInfo.of(1, 10)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_17),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 10), SyveTroAppInfo.of(1, 11)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_110),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 11), SyveTroAppInfo.of(1, 12)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_111),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 12), SyveTroAppInfo.of(1, 13)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_112),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 13), SyveTroAppInfo.of(1, 15)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_113),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 15), SyveTroAppInfo.of(1, 16)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_115),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 16), SyveTroAppInfo.of(1, 19)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_116),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 19), SyveTroAppInfo.of(1, 24)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_119),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(1, 24), SyveTroAppInfo.of(1, 27)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_124),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.atOrAbove(
                    SyveTroAppInfo.of(1, 27)), DeviceModel2.SOTI_ANDROID_PLUS_MDM_127));

    /**
     * Null means not yet computed. Once set it is never cleared, so this instance does not notice
     * a plugin that is installed or updated later.
     */
    private DeviceModel2 cachedVersion;

    public SotiMdmProvider(Context context) {
        super(context, EnumSet.allOf(Vendor2.class));
    }

    @Override
    public Set<DeviceModel2> getSupportedMdms(boolean attestation) {
        return detectVersion().listSupportedMdms();
    }

    @Override
    public Vendor2 getVendor() {
        final String manufacturer = DeviceInfo2.getManufacturer();

        // Checks the Vendor2 constants in declaration order against the manufacturer through
        // findFirst, so an earlier constant is preferred when several match. SOTI is the fallback
        // supplied to or when none is found.
        return FluentStream.of(Vendor2.values())
                .findFirst((Predicate2<Vendor2>) vendor -> vendor.isManufacturerOf(manufacturer))
                .or(Vendor2.SOTI);
    }

    @Override
    public boolean isDetected(boolean attestation) {
        // True for any matched range. An absent plugin or an unmatched version gives INCOMPATIBLE,
        // and so false.
        return detectVersion() != DeviceModel2.INCOMPATIBLE;
    }

    @Override
    public Set<DeviceModel2> getDetectedMdms(boolean attestation) {
        // Always one element, which is INCOMPATIBLE when nothing matched.
        return EnumSet.of(detectVersion());
    }

    public DeviceModel2 detectVersion() {
        if (cachedVersion == null) {
            DeviceModel2 version = DeviceModel2.INCOMPATIBLE;
            Optional<SyveTroAppInfo> pluginVersion = PluginVersionChecker
                    .findPluginVersion(context, "syvetro");
            // Without a plugin the range list is never consulted, and INCOMPATIBLE is what gets
            // cached.
            if (pluginVersion.isPresent()) {
                // Matching is delegated to the inherited matchVersion, using this class's range
                // list.
                version = matchVersion(pluginVersion.get(), VERSION_RANGES);
            }
            cachedVersion = version;
        }
        return cachedVersion;
    }
}
