package app.policy;

import com.google.common.base.Optional;

import app.util2.Enums;

import java.util.EnumSet;
import java.util.Set;

/**
 * The management APIs an agent can drive on a device: the Android platform's own (device admin
 * levels, the Android Enterprise management modes) and each vendor's MDM API by version. The
 * detectors report which are active, compatible or dormant; module annotations name the ones a
 * module needs.
 * <p>
 * The id is what the agent reports to the server; NONE and INCOMPATIBLE carry -1 and are never
 * reported. The type is {@link #TYPE_PLATFORM} for the platform's APIs and {@link #TYPE_VENDOR}
 * for a vendor's. A versioned API names the version before it, and supports everything that one
 * supports: SAMSUNG_MDM57 supports SAMSUNG_MDM4 to SAMSUNG_MDM57.
 */
public enum DeviceModel2 {
    NONE(-1, DeviceModel2.TYPE_PLATFORM, "None", null),
    INCOMPATIBLE(-1, DeviceModel2.TYPE_PLATFORM, "Incompatible", null),

    ENTERPRISE_22(1, DeviceModel2.TYPE_PLATFORM, "Android Device Administration 2.2", null),
    ENTERPRISE_40(2, DeviceModel2.TYPE_PLATFORM, "Android Device Administration 4.0", ENTERPRISE_22),
    ENTERPRISE_41(3, DeviceModel2.TYPE_PLATFORM, "Android Device Administration 4.1", ENTERPRISE_40),

    AFW_MANAGED_PROFILE(10, DeviceModel2.TYPE_PLATFORM, "Android Enterprise Work Profile", null),
    AFW_MANAGED_DEVICE(11, DeviceModel2.TYPE_PLATFORM, "Android Enterprise Fully Managed Device", null),
    AFW_COPE_MANAGED_PROFILE(12, DeviceModel2.TYPE_PLATFORM, "Android Enterprise COPE Work Profile", null),
    AFW_COPE_MANAGED_DEVICE(13, DeviceModel2.TYPE_PLATFORM, "Android Enterprise COPE Device", null),
    AFW_ORGANIZATION_OWNED_MANAGED_PROFILE(14, DeviceModel2.TYPE_PLATFORM,
            "Android Enterprise Work Profile on Company Owned Device", null),
    AFW_PROVISIONING_PENDING_DEVICE(15, DeviceModel2.TYPE_PLATFORM, "Android Enterprise Provisioning Pending", null),
    COMPANION_MANAGED_PROFILE(16, DeviceModel2.TYPE_PLATFORM, "Companion Work Profile", null),
    COMPANION_COPE_MANAGED_PROFILE(17, DeviceModel2.TYPE_PLATFORM, "Companion COPE Work Profile", null),

    SAMSUNG_MDM4(20, DeviceModel2.TYPE_VENDOR, "Samsung MDM 4.0", null),
    SAMSUNG_MDM401(21, DeviceModel2.TYPE_VENDOR, "Samsung MDM 4.0.1", SAMSUNG_MDM4),
    SAMSUNG_MDM5(22, DeviceModel2.TYPE_VENDOR, "Samsung MDM 5.0", SAMSUNG_MDM401),
    SAMSUNG_MDM55(23, DeviceModel2.TYPE_VENDOR, "Samsung MDM 5.5", SAMSUNG_MDM5),
    SAMSUNG_MDM57(24, DeviceModel2.TYPE_VENDOR, "Samsung MDM 5.7", SAMSUNG_MDM55),
    SAMSUNG_ELM(25, DeviceModel2.TYPE_VENDOR, "Samsung ELM", null),
    SAMSUNG_KNOX1(30, DeviceModel2.TYPE_VENDOR, "Samsung Knox 1.0", null),
    SAMSUNG_KNOX2(31, DeviceModel2.TYPE_VENDOR, "Samsung Knox 2.0", SAMSUNG_KNOX1),
    SAMSUNG_KNOX22(32, DeviceModel2.TYPE_VENDOR, "Samsung Knox 2.2", SAMSUNG_KNOX2),
    SAMSUNG_KNOX23(33, DeviceModel2.TYPE_VENDOR, "Samsung Knox 2.3", SAMSUNG_KNOX22),
    SAMSUNG_KNOX24(34, DeviceModel2.TYPE_VENDOR, "Samsung Knox 2.4", SAMSUNG_KNOX23),
    SAMSUNG_KNOX30(35, DeviceModel2.TYPE_VENDOR, "Samsung Knox 3.0", SAMSUNG_KNOX24),
    SAMSUNG_KNOX32(36, DeviceModel2.TYPE_VENDOR, "Samsung Knox 3.2", SAMSUNG_KNOX30),
    SAMSUNG_KNOX321(37, DeviceModel2.TYPE_VENDOR, "Samsung Knox 3.2.1", SAMSUNG_KNOX32),
    SAMSUNG_KNOX33(38, DeviceModel2.TYPE_VENDOR, "Samsung Knox 3.3", SAMSUNG_KNOX321),
    SAMSUNG_KNOX34(39, DeviceModel2.TYPE_VENDOR, "Samsung Knox 3.4", SAMSUNG_KNOX33),

    LG_MDM1(40, DeviceModel2.TYPE_VENDOR, "LG MDM 1.0", null),
    LG_MDM2(41, DeviceModel2.TYPE_VENDOR, "LG MDM 2.0", LG_MDM1),
    LG_MDM23(42, DeviceModel2.TYPE_VENDOR, "LG MDM 2.3", LG_MDM2),
    LG_MDM31(43, DeviceModel2.TYPE_VENDOR, "LG MDM 3.1", LG_MDM23),
    LG_MDM621(44, DeviceModel2.TYPE_VENDOR, "LG MDM 6.2.1", LG_MDM31),

    SONY_MDM2(50, DeviceModel2.TYPE_VENDOR, "Sony MDM 2", null),
    SONY_MDM3(51, DeviceModel2.TYPE_VENDOR, "Sony MDM 3", SONY_MDM2),
    SONY_MDM4(52, DeviceModel2.TYPE_VENDOR, "Sony MDM 4", SONY_MDM3),
    SONY_MDM7(53, DeviceModel2.TYPE_VENDOR, "Sony MDM 7", SONY_MDM4),
    SONY_MDM71(54, DeviceModel2.TYPE_VENDOR, "Sony MDM 7.1", SONY_MDM7),
    SONY_MDM8(55, DeviceModel2.TYPE_VENDOR, "Sony MDM 8", SONY_MDM71),

    MOTOROLA_MX10(60, DeviceModel2.TYPE_VENDOR, "Motorola MX 1.0", null),
    MOTOROLA_MX11(61, DeviceModel2.TYPE_VENDOR, "Motorola MX 1.1", MOTOROLA_MX10),
    MOTOROLA_MX12(62, DeviceModel2.TYPE_VENDOR, "Motorola MX 1.2", MOTOROLA_MX11),
    MOTOROLA_MX134(63, DeviceModel2.TYPE_VENDOR, "Motorola MX 1.3.4", MOTOROLA_MX12),
    MOTOROLA_MX321(64, DeviceModel2.TYPE_VENDOR, "Motorola MX 3.2.1", MOTOROLA_MX134),
    ZEBRA_MX321(65, DeviceModel2.TYPE_VENDOR, "Zebra MX 3.2.1", null),
    ZEBRA_EMDK(66, DeviceModel2.TYPE_VENDOR, "Zebra EMDK", null),
    ZEBRA_PLUS(67, DeviceModel2.TYPE_VENDOR, "Zebra Plus", null),

    SOTI_MDM10(70, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 1.0", null),
    SOTI_MDM22(71, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 2.2", SOTI_MDM10),
    SOTI_MDM118(72, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 11.8", SOTI_MDM22),
    SOTI_MDM120(73, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 12.0", SOTI_MDM118),
    SOTI_MDM122(74, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 12.2", SOTI_MDM120),
    SOTI_MDM125(75, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 12.5", SOTI_MDM122),
    SOTI_MDM126(76, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 12.6", SOTI_MDM125),
    SOTI_MDM127(77, DeviceModel2.TYPE_VENDOR, "Agent Plug-in MDM 12.7", SOTI_MDM126),
    SOTI_ANDROID_PLUS_MDM_15(80, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.5", null),
    SOTI_ANDROID_PLUS_MDM_16(81, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.6", SOTI_ANDROID_PLUS_MDM_15),
    SOTI_ANDROID_PLUS_MDM_17(82, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.7", SOTI_ANDROID_PLUS_MDM_16),
    SOTI_ANDROID_PLUS_MDM_110(83, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.10", SOTI_ANDROID_PLUS_MDM_17),
    SOTI_ANDROID_PLUS_MDM_111(84, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.11", SOTI_ANDROID_PLUS_MDM_110),
    SOTI_ANDROID_PLUS_MDM_112(85, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.12", SOTI_ANDROID_PLUS_MDM_111),
    SOTI_ANDROID_PLUS_MDM_113(86, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.13", SOTI_ANDROID_PLUS_MDM_112),
    SOTI_ANDROID_PLUS_MDM_115(87, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.15", SOTI_ANDROID_PLUS_MDM_113),
    SOTI_ANDROID_PLUS_MDM_116(88, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.16", SOTI_ANDROID_PLUS_MDM_115),
    SOTI_ANDROID_PLUS_MDM_119(89, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.19", SOTI_ANDROID_PLUS_MDM_116),
    SOTI_ANDROID_PLUS_MDM_124(90, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.24", SOTI_ANDROID_PLUS_MDM_119),
    SOTI_ANDROID_PLUS_MDM_127(91, DeviceModel2.TYPE_VENDOR, "Android+ MDM 1.27", SOTI_ANDROID_PLUS_MDM_124),

    GALMERIO_MDM1(100, DeviceModel2.TYPE_VENDOR, "Galmerio MDM 1", null),
    GALMERIO_MDM2(101, DeviceModel2.TYPE_VENDOR, "Galmerio MDM 2", GALMERIO_MDM1),
    GALMERIO_MDM3(102, DeviceModel2.TYPE_VENDOR, "Galmerio MDM 3", GALMERIO_MDM2),
    GALMERIO_PS(103, DeviceModel2.TYPE_VENDOR, "Galmerio PS", null),
    PANASONIC_MDM(110, DeviceModel2.TYPE_VENDOR, "Panasonic MDM", null),
    PANASONIC_MDM1(111, DeviceModel2.TYPE_VENDOR, "Panasonic MDM 1", PANASONIC_MDM),
    LENOVO_MDM1(120, DeviceModel2.TYPE_VENDOR, "Lenovo MDM 1", null),
    LENOVO_CSDK(121, DeviceModel2.TYPE_VENDOR, "Lenovo CSDK", null),
    LENOVO_MOTO_THINK_SHIELD_MDM130(122, DeviceModel2.TYPE_VENDOR, "Motorola ThinkShield MDM 1.3.0", null),
    HONEYWELL_MDM(130, DeviceModel2.TYPE_VENDOR, "Honeywell MDM", null),
    HUAWEI_MDM1(131, DeviceModel2.TYPE_VENDOR, "Huawei MDM 1", null),
    UROVO_MDM1(132, DeviceModel2.TYPE_VENDOR, "Urovo MDM 1", null),
    CASIO_MDM1(133, DeviceModel2.TYPE_VENDOR, "Casio MDM 1", null),
    CHAINWAY_MDM(134, DeviceModel2.TYPE_VENDOR, "Chainway MDM", null),
    PICO_MDM(135, DeviceModel2.TYPE_VENDOR, "Pico MDM", null),
    ALLSEE_MDM(136, DeviceModel2.TYPE_VENDOR, "Allsee MDM", null),
    MOBIWIRE_MDM(137, DeviceModel2.TYPE_VENDOR, "MobiWire MDM", null),
    POINTMOBILE_MDM321(138, DeviceModel2.TYPE_VENDOR, "Point Mobile MDM 3.2.1", null),
    MSI_PLUS(139, DeviceModel2.TYPE_VENDOR, "MSI Plus", null),
    ACER_MDM0(140, DeviceModel2.TYPE_VENDOR, "Acer MDM", null);

    /**
     * The Android platform's own management APIs and modes.
     */
    public static final int TYPE_PLATFORM = 0;
    /**
     * A device vendor's MDM API.
     */
    public static final int TYPE_VENDOR = 1;

    private final int mdmId;
    private final int mdmType;
    private final String displayName;
    private final DeviceModel2 previousVersion;

    DeviceModel2(int mdmId, int mdmType, String displayName, DeviceModel2 previousVersion) {
        this.mdmId = mdmId;
        this.mdmType = mdmType;
        this.displayName = displayName;
        this.previousVersion = previousVersion;
    }

    /**
     * Looks up by constant name, the form that settings and scripts use.
     */
    public static Optional<DeviceModel2> forName(String name) {
        return Enums.forName(DeviceModel2.class, name);
    }

    /**
     * Unknown and empty names are skipped. The set belongs to the caller.
     */
    public static Set<DeviceModel2> forNames(String... names) {
        final Set<DeviceModel2> mdms = EnumSet.noneOf(DeviceModel2.class);
        for (String name : names) {
            final Optional<DeviceModel2> mdm = forName(name);
            if (mdm.isPresent()) {
                mdms.add(mdm.get());
            }
        }
        return mdms;
    }

    public int getMdmId() {
        return mdmId;
    }

    public int getMdmType() {
        return mdmType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * This API and every earlier version of it, as a new set that belongs to the caller.
     */
    public Set<DeviceModel2> listSupportedMdms() {
        final Set<DeviceModel2> supported = EnumSet.of(this);
        for (DeviceModel2 version = previousVersion; version != null; version = version.previousVersion) {
            supported.add(version);
        }
        return supported;
    }
}
