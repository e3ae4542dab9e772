/*
 * Enum that links each listed Android SDK level to a platform constant and a device-model
 * association, and resolves an int level back to a constant. A static block fills a sorted map
 * keyed by level once all constants exist. fromSdkVersion looks the level up in that map and falls
 * back to the highest key for any level that is not listed.
 */
package device.control;

import java.util.SortedMap;
import java.util.TreeMap;

import app.policy.DeviceModel2;

/**
 * Maps SDK levels 1 to 27, 30 and 34 to platforms; level 17 and above carry ENTERPRISE_41, and
 * earlier levels carry INCOMPATIBLE.
 */
public enum AndroidVersion {
    BASE(1, DeviceModel2.INCOMPATIBLE),
    BASE_1_1(2, DeviceModel2.INCOMPATIBLE),
    CUPCAKE(3, DeviceModel2.INCOMPATIBLE),
    DONUT(4, DeviceModel2.INCOMPATIBLE),
    ECLAIR(5, DeviceModel2.INCOMPATIBLE),
    ECLAIR_0_1(6, DeviceModel2.INCOMPATIBLE),
    ECLAIR_MR1(7, DeviceModel2.INCOMPATIBLE),
    FROYO(8, DeviceModel2.INCOMPATIBLE),
    GINGERBREAD(9, DeviceModel2.INCOMPATIBLE),
    GINGERBREAD_MR1(10, DeviceModel2.INCOMPATIBLE),
    HONEYCOMB(11, DeviceModel2.INCOMPATIBLE),
    HONEYCOMB_MR1(12, DeviceModel2.INCOMPATIBLE),
    HONEYCOMB_MR2(13, DeviceModel2.INCOMPATIBLE),
    ICE_CREAM_SANDWICH(14, DeviceModel2.INCOMPATIBLE),
    ICE_CREAM_SANDWICH_MR1(15, DeviceModel2.INCOMPATIBLE),
    JELLY_BEAN(16, DeviceModel2.INCOMPATIBLE),
    JELLY_BEAN_MR1(17, DeviceModel2.ENTERPRISE_41),
    JELLY_BEAN_MR2(18, DeviceModel2.ENTERPRISE_41),
    KITKAT(19, DeviceModel2.ENTERPRISE_41),
    KITKAT_WATCH(20, DeviceModel2.ENTERPRISE_41),
    LOLLIPOP(21, DeviceModel2.ENTERPRISE_41),
    LOLLIPOP_MR1(22, DeviceModel2.ENTERPRISE_41),
    MARSHMALLOW(23, DeviceModel2.ENTERPRISE_41),
    NOUGAT(24, DeviceModel2.ENTERPRISE_41),
    NOUGAT_MR1(25, DeviceModel2.ENTERPRISE_41),
    OREO(26, DeviceModel2.ENTERPRISE_41),
    OREO_MR1(27, DeviceModel2.ENTERPRISE_41),
    R(30, DeviceModel2.ENTERPRISE_41),
    U(34, DeviceModel2.ENTERPRISE_41);

    /**
     * TreeMap keeps the keys sorted, so lastKey() is the highest level, 34.
     */
    private static final SortedMap<Integer, AndroidVersion> PLATFORM_MAP = new TreeMap<>();
    private final int version;
    private final DeviceModel2 mdmAssociation;

    static {
        // This runs after every constant has been constructed, so values() holds all 29 entries.
        // The levels are distinct, so no put overwrites another.
        AndroidVersion[] platforms = values();
        for (AndroidVersion platform : platforms) {
            PLATFORM_MAP.put(platform.getVersion(), platform);
        }
    }

    AndroidVersion(int version, DeviceModel2 mdmAssociation) {
        this.version = version;
        this.mdmAssociation = mdmAssociation;
    }

    /**
     * Gaps between known levels also fall back: 28, 29 and 31 to 33 all return U, and so map to
     * ENTERPRISE_41.
     */
    public static AndroidVersion fromSdkVersion(int sdkVersion) {
        SortedMap<Integer, AndroidVersion> map = PLATFORM_MAP;
        // A level without a platform gives U, so both 35 and 0 map to U.
        AndroidVersion platform = map.get(sdkVersion);
        // unknown versions fall back to the newest known platform
        return platform == null ? map.get(map.lastKey()) : platform;
    }

    public DeviceModel2 getMdmAssociation() {
        return mdmAssociation;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the same value as getVersion(); both read the level given to the constructor.
     */
    public int getApiLevel() {
        return version;
    }
}
