/*
 * Resolves a Samsung MDM model in two stages. First the Knox API level is matched against a
 * descending threshold table. Only if that gives INCOMPATIBLE is the enterprise SDK version string
 * parsed and matched against ordered version ranges. Both lookups scan in order and stop at the
 * first hit, so the order of each table carries meaning. The injected Context is the only state,
 * and it is passed straight through to KnoxSdkUtils.
 */
package app.galmerio;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.DeviceModel2;
import app.version.SyveTroAppInfo;
import app.version.VersionPredicate;

public class KnoxApiLevelDetector implements MdmResolver {

    private static final Logger LOG = LoggerFactory.getLogger(KnoxApiLevelDetector.class);
    // Ordered from the highest API level down; the first level not above the device's wins.
    private static final Map<Integer, DeviceModel2> API_LEVEL_MAP = new ImmutableMap.Builder<Integer, DeviceModel2>()
            .put(20, DeviceModel2.SAMSUNG_MDM57)
            .put(17, DeviceModel2.SAMSUNG_MDM55)
            .put(11, DeviceModel2.SAMSUNG_MDM5)
            .put(7, DeviceModel2.SAMSUNG_MDM401)
            .put(6, DeviceModel2.SAMSUNG_MDM4)
            .build();

    /**
     * Scanned top to bottom, and the first accepting predicate wins. For example, a version of 5.6
     * lies within 5.5 to 5.7 and maps to SAMSUNG_MDM55, while anything at or above 5.7 maps to
     * SAMSUNG_MDM57.
     */
    private static final List<Map.Entry<VersionPredicate, DeviceModel2>> VERSION_RANGES = Lists.newArrayList(
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(4), SyveTroAppInfo.of(4, 0, 1)), DeviceModel2.SAMSUNG_MDM4),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(4, 0, 1), SyveTroAppInfo.of(5)), DeviceModel2.SAMSUNG_MDM401),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(5), SyveTroAppInfo.of(5, 5)), DeviceModel2.SAMSUNG_MDM5),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(5, 5), SyveTroAppInfo.of(5, 7)), DeviceModel2.SAMSUNG_MDM55),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.atOrAbove(
                    SyveTroAppInfo.of(5, 7)), DeviceModel2.SAMSUNG_MDM57)
    );

    private final Context context;

    @Inject
    public KnoxApiLevelDetector(Context context) {
        this.context = context;
    }

    private static DeviceModel2 detectVersionFromString(String sdkVersion) {
        // Passes "_" to SyveTroAppInfo.parse along with the raw string returned by
        // KnoxSdkUtils.getEnterpriseSdkVersion.
        SyveTroAppInfo syveTroVersion = SyveTroAppInfo.parse(sdkVersion, "_");
        return findVersionForRange(syveTroVersion);
    }

    /**
     * Returns INCOMPATIBLE when no range accepts the version, for example a version below 4.
     */
    private static DeviceModel2 findVersionForRange(SyveTroAppInfo range) {
        DeviceModel2 version = DeviceModel2.INCOMPATIBLE;
        for (Map.Entry<VersionPredicate, DeviceModel2> entry : VERSION_RANGES) {
            if (entry.getKey().accepts(range)) {
                version = entry.getValue();
                break;
            }
        }
        return version;
    }

    @Override
    public DeviceModel2 resolveMdm() {
        int apiLevel = KnoxSdkUtils.getApiLevel(context);
        LOG.debug("apiLevel {}", apiLevel);

        DeviceModel2 knoxVersion = findVersionForApiLevel(apiLevel);
        // An API level below 6 lands here, including the -1 that KnoxSdkUtils returns on failure.
        // A null version string leaves the result INCOMPATIBLE.
        if (knoxVersion == DeviceModel2.INCOMPATIBLE) {
            Optional<String> enterpriseSdkVerString = Optional
                    .fromNullable(KnoxSdkUtils.getEnterpriseSdkVersion(context));
            if (enterpriseSdkVerString.isPresent()) {
                LOG.debug("enterpriseSdkVerString {}", enterpriseSdkVerString.get());
                knoxVersion = detectVersionFromString(enterpriseSdkVerString.get());
            }
        }

        return knoxVersion;
    }

    DeviceModel2 findVersionForApiLevel(int apiLevel) {
        DeviceModel2 result = DeviceModel2.INCOMPATIBLE;
        // ImmutableMap keeps insertion order, so keys are visited as 20, 17, 11, 7, 6. An apiLevel
        // of 18 skips 20 and stops at 17, giving SAMSUNG_MDM55.
        for (Map.Entry<Integer, DeviceModel2> entry : API_LEVEL_MAP.entrySet()) {
            if (entry.getKey() <= apiLevel) {
                result = entry.getValue();
                break;
            }
        }
        return result;
    }

}
