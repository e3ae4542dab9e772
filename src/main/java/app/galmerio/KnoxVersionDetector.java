/*
 * Works out the Samsung Knox version set for the device, trying the modern Knox API level first
 * and a legacy path second. The legacy path runs only when the API level maps to nothing. It
 * checks that two legacy Knox classes load, reads a version string from the knox_enterprise_policy
 * system service through reflection, and matches it against ordered ranges. The result is a
 * single-element set, or an empty set when neither path yields a version.
 */
package app.galmerio;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.samsung.android.knox.EnterpriseDeviceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.policy.DeviceModel2;
import app.version.SyveTroAppInfo;
import app.version.VersionPredicate;

public class KnoxVersionDetector {

    private static final Logger LOG = LoggerFactory.getLogger(KnoxVersionDetector.class);
    /**
     * This is the lowest key in API_LEVEL_VERSIONS, so a level below it, including the -1 failure
     * value, matches no entry.
     */
    private static final int MIN_KNOX_API_LEVEL = 24;
    // Ordered from the highest API level down; the first level not above the device's wins.
    private static final Map<Integer, DeviceModel2> API_LEVEL_VERSIONS = new ImmutableMap.Builder<Integer, DeviceModel2>()
            .put(29, DeviceModel2.SAMSUNG_KNOX34)
            .put(28, DeviceModel2.SAMSUNG_KNOX33)
            .put(27, DeviceModel2.SAMSUNG_KNOX321)
            .put(26, DeviceModel2.SAMSUNG_KNOX32)
            .put(MIN_KNOX_API_LEVEL, DeviceModel2.SAMSUNG_KNOX30)
            .build();

    private static final SyveTroAppInfo MIN_LEGACY_VERSION = SyveTroAppInfo.of(1, 0, 2);
    /**
     * Scanned in order, and the first accepting predicate wins. A version of 2.2.5 lies in 2.2 to
     * 2.3 and gives SAMSUNG_KNOX22, while a version below 1.0.2 matches nothing.
     */
    private static final List<Map.Entry<VersionPredicate, DeviceModel2>> LEGACY_VERSION_RANGES = Lists.newArrayList(
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    MIN_LEGACY_VERSION, SyveTroAppInfo.of(2)), DeviceModel2.SAMSUNG_KNOX1),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(2), SyveTroAppInfo.of(2, 2)), DeviceModel2.SAMSUNG_KNOX2),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(2, 2), SyveTroAppInfo.of(2, 3)), DeviceModel2.SAMSUNG_KNOX22),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.range(
                    SyveTroAppInfo.of(2, 3), SyveTroAppInfo.of(2, 4)), DeviceModel2.SAMSUNG_KNOX23),
            new AbstractMap.SimpleImmutableEntry<>(VersionPredicate.atOrAbove(
                    SyveTroAppInfo.of(2, 4)), DeviceModel2.SAMSUNG_KNOX24));

    private final Context context;

    public KnoxVersionDetector(Context context) {
        this.context = context;
    }

    private Optional<DeviceModel2> detectVersionFromApiLevel() {
        int apiLevel = getApiLevel();

        Optional<DeviceModel2> result = Optional.absent();
        // Keys are visited in insertion order: 29, 28, 27, 26, 24. A level of 25 skips the first
        // four and yields SAMSUNG_KNOX30, and a level of 23 yields absent.
        for (Map.Entry<Integer, DeviceModel2> entry : API_LEVEL_VERSIONS.entrySet()) {
            if (entry.getKey() <= apiLevel) {
                result = Optional.of(entry.getValue());
                break;
            }
        }
        return result;
    }

    /**
     * Any reflection failure while reading the version string propagates to getSupportedVersions,
     * which catches it.
     */
    private Optional<DeviceModel2> detectLegacyVersion() throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException {
        String knoxVersionString = getKnoxVersionString();
        SyveTroAppInfo knoxVersion = SyveTroAppInfo.parse(knoxVersionString, "_");
        LOG.info("Detected Knox Version: {}, minimal supported: {}", knoxVersion,
                MIN_LEGACY_VERSION);
        Optional<DeviceModel2> result = Optional.absent();
        for (Map.Entry<VersionPredicate, DeviceModel2> entry : LEGACY_VERSION_RANGES) {
            if (entry.getKey().accepts(knoxVersion)) {
                result = Optional.of(entry.getValue());
                break;
            }
        }

        return result;
    }

    public Set<DeviceModel2> getSupportedVersions() {
        LOG.info("Some version of Knox api is present");
        Optional<DeviceModel2> version = detectVersionFromApiLevel();

        // Absent here means the API level was below 24, which is the only case that reaches the
        // legacy path.
        if (version.isPresent()) {
            LOG.info("Using Knox version {}", version.get());
            return EnumSet.of(version.get());
        } else {
            try {
                // Class.forName throws ClassNotFoundException if either legacy class is missing.
                // That jumps straight to the catch block and ends in an empty set.
                Class.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
                Class.forName("com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager");

                LOG.info("Some version of legacy Knox api is present");

                Optional<DeviceModel2> legacyVersion = detectLegacyVersion();

                if (legacyVersion.isPresent()) {
                    LOG.info("Using Legacy Knox version {}", legacyVersion.get());
                    return EnumSet.of(legacyVersion.get());
                }
            } catch (Exception e) {
                LOG.error("knox api is NOT present", e);
            }
        }
        return Collections.emptySet();
    }

    /**
     * Package-private. Unlike KnoxSdkUtils.getApiLevel, it calls the static getAPILevel without
     * calling getInstance first, and it returns -1 when the method is missing.
     */
    int getApiLevel() {
        try {
            int apiLevel = EnterpriseDeviceManager.getAPILevel();
            LOG.info("Detected Knox API Level: {}, minimal supported: {}", apiLevel, MIN_KNOX_API_LEVEL);
            return apiLevel;
        } catch (NoSuchMethodError e) {
            LOG.warn("Could not get Knox API level. Assuming Knox is not supported", e);
            return -1;
        }
    }

    @SuppressLint("WrongConstant")
    String getKnoxVersionString() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> managerClass = Class.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
        // The service is requested by name and may be null. In that case invoking getVersion on it
        // fails, as does calling toString on a null result.
        Object service = context.getSystemService("knox_enterprise_policy");
        Method getVersionMethod = managerClass.getMethod("getVersion");
        return getVersionMethod.invoke(service).toString();
    }
}
