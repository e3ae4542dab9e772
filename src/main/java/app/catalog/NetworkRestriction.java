/*
 * Pairs a list of network restriction types with a list of SSID pattern rules as a value object
 * with equality, hash code and a text form. The lists are stored as given without copying, so the
 * getters return those same list objects. copy builds a new instance from replacement lists, and
 * copy$default uses a bitmask to choose which current lists to reuse.
 */
package app.catalog;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkRestriction {
    private final List<NetworkRestrictionType> networkRestrictionTypes;
    private final List<SsidPatternRule> ssidPatternRules;

    public NetworkRestriction(List<? extends NetworkRestrictionType> networkRestrictionTypes, List<SsidPatternRule> ssidPatternRules) {
        Intrinsics.checkNotNullParameter(networkRestrictionTypes, "networkRestrictionTypes");
        Intrinsics.checkNotNullParameter(ssidPatternRules, "ssidPatternRules");
        // The raw cast lets a list of a subtype be stored as List<NetworkRestrictionType>. The
        // list is not copied.
        this.networkRestrictionTypes = (List) networkRestrictionTypes;
        this.ssidPatternRules = ssidPatternRules;
    }

    /**
     * Bit 1 of mask keeps the current types list and bit 2 keeps the current rules. For example, mask =
     * 3 builds a new instance that shares both existing lists.
     */
    public static NetworkRestriction copy$default(NetworkRestriction networkRestriction, List networkRestrictionTypes, List ssidPatternRules, int mask, Object obj) {
        if ((mask & 1) != 0) {
            networkRestrictionTypes = networkRestriction.networkRestrictionTypes;
        }
        if ((mask & 2) != 0) {
            ssidPatternRules = networkRestriction.ssidPatternRules;
        }
        // Lists not replaced by a mask bit are passed on to copy, which rejects null. With mask 1,
        // for example, the rules argument must be non-null.
        return networkRestriction.copy(networkRestrictionTypes, ssidPatternRules);
    }

    public final List<NetworkRestrictionType> getNetworkRestrictionTypes() {
        return this.networkRestrictionTypes;
    }

    public final List<SsidPatternRule> getSsidPatternRules() {
        return this.ssidPatternRules;
    }

    public final NetworkRestriction copy(List<? extends NetworkRestrictionType> networkRestrictionTypes, List<SsidPatternRule> ssidPatternRules) {
        Intrinsics.checkNotNullParameter(networkRestrictionTypes, "networkRestrictionTypes");
        Intrinsics.checkNotNullParameter(ssidPatternRules, "ssidPatternRules");
        return new NetworkRestriction(networkRestrictionTypes, ssidPatternRules);
    }

    /**
     * This getter and getPatternRules return the same lists as getNetworkRestrictionTypes and
     * getSsidPatternRules.
     */
    public final List<NetworkRestrictionType> getRestrictionTypes() {
        return this.networkRestrictionTypes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkRestriction)) {
            return false;
        }
        NetworkRestriction networkRestriction = (NetworkRestriction) obj;
        // Both lists are compared with their own equals, so for ordinary lists the element order
        // matters.
        if (!Intrinsics.areEqual(this.networkRestrictionTypes, networkRestriction.networkRestrictionTypes)) {
            return false;
        }
        return Intrinsics.areEqual(this.ssidPatternRules, networkRestriction.ssidPatternRules);
    }

    public final List<SsidPatternRule> getPatternRules() {
        return this.ssidPatternRules;
    }

    @Override
    public int hashCode() {
        // Combines the two list hashes as types * 31 + rules, matching the fields compared in
        // equals.
        return (this.networkRestrictionTypes.hashCode() * 31) + this.ssidPatternRules.hashCode();
    }

    @Override
    public String toString() {
        return "NetworkRestriction(networkRestrictionTypes=" + this.networkRestrictionTypes + ", ssidPatternRules=" + this.ssidPatternRules + ")";
    }
}
