/*
 * Fixed table of vendors, each with a display name, a set of manufacturer strings and a
 * silent-device-admin flag. forName looks vendors up by name, and isManufacturerOf matches one
 * manufacturer string against a vendor's set. Because several sets overlap, more than one constant
 * can match the same manufacturer string. The constants are listed in declaration order, which
 * INTERMEC relies on when it reuses HONEYWELL's set.
 */
package app.policy;

import com.google.common.base.Optional;

import app.util2.Enums;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Known device vendors, each with the manufacturer strings that identify it and a silent device
 * admin flag. One manufacturer string can belong to several constants. For example, "casio"
 * matches both CASIO and PANASONIC, and "galmerio" matches both GALMERIO and KYOCERAPS.
 */
public enum Vendor2 {
    /**
     * GENERIC, GOOGLE, SOTI, COMPANION and TRIMBLE have empty sets, so isManufacturerOf always
     * returns false for them.
     */
    GENERIC("generic", SetsKt.emptySet(), false),
    SAMSUNG("samsung", SetsKt.setOf("samsung"), false),
    /**
     * The set includes "intermec", and INTERMEC below reuses this same set, so "Intermec" matches
     * both HONEYWELL and INTERMEC.
     */
    HONEYWELL("honeywell", SetsKt.setOf("Honeywell, Inc.", "Honeywell", "intermec", "Foxconn International Holdings Limited"), true),

    LG("lg", SetsKt.setOf("LGE"), false),
    LENOVO("lenovo", SetsKt.setOf("lenovo"), false),
    /**
     * The comparison covers the whole name, so "Motorola" does not match here; it matches
     * LENOVO_MOTO instead.
     */
    MOTOROLA("motorola", SetsKt.setOf("Motorola Solutions", "gigabyte"), true),
    CASIO("casio", SetsKt.setOf("casio", "casio computer co., ltd."), false),
    ACER("acer", SetsKt.setOf("acer"), false),
    GETAC("getac", SetsKt.setOf("Pegatron", "Getac"), true),

    PIDION("pidion", SetsKt.setOf("Bluebird Soft Inc.", "Bluebird"), true),
    PANASONIC("panasonic", SetsKt.setOf("casio", "Panasonic"), true),
    DRS("drs", SetsKt.setOf("drsts"), true),

    UROVO("urovo", SetsKt.setOf("urovo","UBX"), false),
    BQ("BQ", SetsKt.setOf("bq"), false),
    GALMERIO("galmerio", SetsKt.setOf("galmerio"), false),
    KYOCERAPS("kyoceraps", SetsKt.setOf("galmerio"), false),
    SONY("sony", SetsKt.setOf("sony"), false),
    MATSUNICHI("MATSUNICHI", SetsKt.setOf("Matsunichi"),false),

    GOOGLE("google",SetsKt.emptySet(),false),
    ZEBRA("zebra", SetsKt.setOf("Zebra Technologies"), true),
    SOTI("SOTI",SetsKt.emptySet(),false),
    /**
     * HONEYWELL is built earlier in declaration order, so its set exists by the time this constant
     * reads it.
     */
    INTERMEC("intermec", HONEYWELL.getManufacturerNames(), true),
    DATALOGIC("datalogic", SetsKt.setOf("Datalogic ADC", "Datalogic"), false),
    ELO("elo", SetsKt.setOf("Elo Touch Solutions"), false),
    M3("M3", SetsKt.setOf("M3Mobile"), false),
    JANAM("JANAM",SetsKt.setOf("Janam","Janam Technologies"), false),
    UNITECH("Unitech", SetsKt.setOf("Unitech"), false),
    CROSSMATCH("Crossmatch",SetsKt.setOf("Cross Match Technologies Inc"), false),
    SONIM("Sonim", SetsKt.setOf("Sonimtech"), false),
    GARMIN("Garmin",SetsKt.setOf("Garmin"), false),

    /**
     * HUAWEI and HUAWEIEMUI share the manufacturer "Huawei", so a Huawei device matches both.
     */
    HUAWEI("huawei",SetsKt.setOf("Huawei"), false),
    HUAWEIEMUI("huaweiemui",SetsKt.setOf("Huawei"), false),
    POINTMOBILE("POINTMOBILE",SetsKt.setOf("POINTMOBILE"), false),
    WORKMATE("Workmate",SetsKt.setOf("UniStrong"), false),
    ADVANTECH("Advantech",SetsKt.setOf("Advantech DLoG","DLoG GmbH"), false),
    PHREESIA("Phreesia",SetsKt.setOf("Phreesia"), false),
    OMNITRACS("Omnitracs",SetsKt.setOf("Freescale"), true),
    JUNIPER("Juniper Systems",SetsKt.setOf("Juniper Systems"),false),
    EMDOOR("Emdoor",SetsKt.setOf("Emdoor"),false),
    CHAINWAY("Chainway",SetsKt.setOf("Chainway"), false),

    /**
     * Its vendorName "Motorola" differs from MOTOROLA's "motorola" only in letter case.
     */
    LENOVO_MOTO("Motorola",SetsKt.setOf("Motorola"), false),
    EXTREM("Extrem",SetsKt.setOf("Extreme"), false),
    NAUTIZ("Handheld",SetsKt.setOf("Handheld"), false),
    DTRESEARCH("DtResearch",SetsKt.setOf("QUALCOMM"),false),
    CITAQ("Citaq",SetsKt.setOf("citaq"),false),
    DROID_LOGIC("Droidlogic",SetsKt.setOf("Droidlogic"),false),
    COMPANION ("Companion",SetsKt.emptySet(),false),
    MOBIWIRE("MobiWire",SetsKt.setOf("MobiWire"),false),
    TRIMBLE("Trimble",SetsKt.emptySet(),false),
    PICO("Pico",SetsKt.setOf("Pico"),false),
    ALLSEE("Allsee",SetsKt.setOf("Allsee"),false),
    CASTLES("Castles",SetsKt.setOf("Castles"), false),
    SUNMI("SUNMI", SetsKt.setOf("SUNMI"), false);

    /**
     * Holds the lookup used by forName.
     */
    public static final VendorLookup Companion = new VendorLookup(null);

    private final String vendorName;
    private final Set<String> manufacturerNames;
    private final boolean isSilentDeviceAdmin;

    /**
     * The name is upper-cased with the default locale before lookup, so "zebra" and "Zebra" both
     * reach Enums.fromName as "ZEBRA". A null name throws at toUpperCase.
     */
    public static final Optional<Vendor2> forName(String vendorName) { return Companion.findByName(vendorName); }

    Vendor2(String vendorName, Set<String> manufacturerNames, boolean isSilentDeviceAdmin) {
        this.vendorName = vendorName;
        this.manufacturerNames = manufacturerNames;
        this.isSilentDeviceAdmin = isSilentDeviceAdmin;
    }

    public final Set<String> getManufacturerNames() {
        return this.manufacturerNames;
    }

    public final String getVendorName() {
        return this.vendorName;
    }

    /**
     * Returns false for an empty set. Otherwise it checks each entry for a case-insensitive match
     * of the whole string: "lge" matches LG, but "LGE Inc" does not.
     */
    public final boolean isManufacturerOf(String manufacturerName) {
        Set<String> names = this.manufacturerNames;
        boolean isEmpty = names != null ? names.isEmpty() : false;
        boolean containsManufacturer = false;
        if (isEmpty) {
            return containsManufacturer;
        } else {
            Iterator<String> iterator = names.iterator();
            while(iterator.hasNext()) {
                String item = iterator.next();
                // case-insensitive comparison of the whole name
                if (StringsKt.equals(item, manufacturerName, true)) {
                    containsManufacturer = true;
                    break;
                }
            }

            return containsManufacturer;
        }
    }

    public final boolean isSilentDeviceAdmin() {
        return this.isSilentDeviceAdmin;
    }

    @Override
    public String toString() {
        // Prints vendorName and the set, not the constant name, so log output shows "zebra" rather
        // than ZEBRA.
        return "Vendor(vendorName='" + this.vendorName + "', manufacturerNames=" + this.manufacturerNames + ", isSilentDeviceAdmin=" + this.isSilentDeviceAdmin + ')';
    }

    public static EnumEntries<Vendor2> getEntries() {
        return $ENTRIES;
    }

    /**
     * Built once from values(), and returned as-is by getEntries.
     */
    private static final EnumEntries<Vendor2> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final class VendorLookup {

        public final Optional<Vendor2> findByName(String name) {
            Class<Vendor2> java = Vendor2.class;
            Locale locale = Locale.getDefault();

            String upperName = name.toUpperCase(locale);
            return Enums.fromName(java, upperName);
        }

        private VendorLookup() {
        }

        /**
         * Marker overload used to create Companion.
         */
        public VendorLookup(DefaultConstructorMarker marker) {
            this();
        }
    }
}
