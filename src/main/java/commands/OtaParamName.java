/*
 * Lists the OTA settings that the OTA command accepts, each paired with the exact command-line
 * flag that names it. findByParamName maps a flag string back to its constant by scanning the
 * entries in declaration order with a case-sensitive comparison.
 */
package commands;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OtaParamName {

    ENABLE_CHECK_FOR_UPDATES("-enableCheckForUpdates"),

    ENABLE_WLAN_DOWNLOAD("-enableWlanDownload"),

    ENABLE_CELLULAR_DOWNLOAD("-enableCellularDownload"),

    ENABLE_OVERNIGHT_UPDATE("-enableOvernightUpdate"),

    ALLOW_WLAN_DOWNLOAD("-allowWlanDownload"),

    ALLOW_OVERNIGHT_UPDATE("-allowOvernightUpdate");

    /**
     * Cached, read-only list of all constants in declaration order, used by the lookup below.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    private final String paramName;

    public static EnumEntries<OtaParamName> getEntries() {
        return ENTRIES;
    }

    OtaParamName(String paramName) {
        this.paramName = paramName;
    }

    public final String getParamName() {
        return this.paramName;
    }

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Returns the first constant whose flag equals paramName exactly, or null when none does.
         * "-enableWlanDownload" gives ENABLE_WLAN_DOWNLOAD, while "-enablewlandownload" gives
         * null. The flags are distinct, so at most one can match.
         */
        public final OtaParamName findByParamName(String paramName) {
            Object entry;
            Intrinsics.checkNotNullParameter(paramName, "paramName");
            Iterator it = OtaParamName.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    entry = null;
                    break;
                }
                entry = it.next();
                if (Intrinsics.areEqual(((OtaParamName) entry).getParamName(), paramName)) {
                    break;
                }
            }
            return (OtaParamName) entry;
        }
    }
}
