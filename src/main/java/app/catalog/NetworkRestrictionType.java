/*
 * Lists network restriction types, each with a bit code and the NetworkType it corresponds to. The
 * Companion turns a combined bit code into the list of types whose bits are set. It also maps a
 * NetworkType back to its restriction type, using NONE when nothing matches.
 */
package app.catalog;

import data.usage.NetworkType;
import java.util.ArrayList;
import java.util.List;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NetworkRestrictionType {
    NONE(0, NetworkType.UNKNOWN),
    ETHERNET(2, NetworkType.ETHERNET),
    WIFI(4, NetworkType.WIFI),
    CELLULAR(8,NetworkType.CELLULAR_LOCAL),
    CELLULAR_ROAMING(16, NetworkType.CELLULAR_ROAMING);

    private final int code;
    private final NetworkType networkInterfaceType;

    NetworkRestrictionType(int code, NetworkType networkInterfaceType) {
        this.code = code;
        this.networkInterfaceType = networkInterfaceType;
    }

    public int getCode() {
        return code;
    }

    public NetworkType getNetworkInterfaceType() {
        return networkInterfaceType;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        // Collects every type except NONE whose code bits are all set in the given code
        public final List<NetworkRestrictionType> typesForCode(int code) {
            List<NetworkRestrictionType> types = new ArrayList<>();
            for (NetworkRestrictionType type : NetworkRestrictionType.getEntries()) {
                // For example, code 6 (2|4) gives ETHERNET and WIFI, in declaration order. Code 1
                // gives an empty list because no type uses bit 1. NONE is skipped because its code
                // 0 would match every input.
                if (type != NetworkRestrictionType.NONE && (type.getCode() & code) == type.getCode()) {
                    types.add(type);
                }
            }
            return types;
        }

        public final NetworkRestrictionType fromInterfaceType(NetworkType networkInterfaceType) {
            NetworkRestrictionType found = null;
            for (NetworkRestrictionType type : NetworkRestrictionType.getEntries()) {
                if (type.getNetworkInterfaceType() == networkInterfaceType) {
                    found = type;
                    break;
                }
            }
            // The first type in declaration order with that NetworkType wins. UNKNOWN maps to
            // NONE, and values that match no type, including null, also fall back to NONE.
            return found == null ? NONE : found;
        }
    }


    private static final EnumEntries<NetworkRestrictionType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NetworkRestrictionType> getEntries() {
        return ENTRIES;
    }
}
