/*
 * Decides whether an app's network restriction allows the device's current connection. The current
 * network type is mapped to a restriction type and checked against the restriction's allowed
 * types. On Wi-Fi, the SSID, trimmed of quotes, must also match at least one pattern rule when any
 * rules are given.
 */
package app.catalog;

import com.google.inject.Inject;

import app.netinfo.NetworkInfoProvider3;

import data.usage.NetworkType;
import data.usage.NetworkTypeResolver;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NetworkRestrictionChecker {
    private final NetworkTypeResolver networkTypeDetector;
    private final NetworkInfoProvider3 networkInfo;

    @Inject
    public NetworkRestrictionChecker(NetworkTypeResolver networkTypeDetector, NetworkInfoProvider3 networkInfo) {
        this.networkTypeDetector = networkTypeDetector;
        this.networkInfo = networkInfo;
    }

    /**
     * Checks if app is allowed to use current network type.
     * @param networkRestriction restriction to check
     * @return true if app is allowed to use current network type, false otherwise
     */
    public final boolean isAllowed(NetworkRestriction networkRestriction) {
        NetworkType networkType = networkTypeDetector.getNetworkType();
        List<NetworkRestrictionType> types = networkRestriction.getRestrictionTypes();
        NetworkRestrictionType restrictionType = NetworkRestrictionType.Companion.fromInterfaceType(networkType);
        // The decision runs in order: a current type that maps to NONE is always allowed, a type
        // missing from the list is refused, Wi-Fi then goes through the SSID rules, and any other
        // listed type is allowed.
        if (restrictionType == NetworkRestrictionType.NONE) {
           return true;
        }
        if (!types.contains(restrictionType)) {
            return false;
        }
        if (networkType == NetworkType.WIFI) {
            return matchesWifiSsid(networkRestriction.getPatternRules());
        }
        return true;
    }

    private boolean matchesWifiSsid(List<SsidPatternRule> patternRules) {
        // With no rules, any Wi-Fi network passes.
        if (patternRules.isEmpty()) {
            return true;
        }
        // Double quotes at either end of the reported network name are stripped before matching,
        // so a name reported as "\"Lab\"" is matched as Lab.
        String networkName = StringsKt.trim(networkInfo.getNetworkName(), '"');
        if (patternRules.isEmpty()) {
            return false;
        }
        // Rules are alternatives, and the first rule that matches allows the network.
        for (SsidPatternRule it : patternRules) {
            if (matchesRule(networkName, it)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is case-sensitive because ignoreCase is false; for example the SSID Lab-5G matches
     * CONTAINS "Lab" but not EQUALS "lab". A match mode that is none of the four listed never
     * matches.
     */
    private boolean matchesRule(String networkName, SsidPatternRule ssidPatternRule) {
        String pattern = ssidPatternRule.getPattern();
        int matchMode = ssidPatternRule.getMatchMode();
        if (matchMode == StringMatchMode.EQUALS.getValue()) {
            return Intrinsics.areEqual(networkName, pattern);
        } else if (matchMode == StringMatchMode.CONTAINS.getValue()) {
            return StringsKt.contains(networkName, pattern, false);
        } else if (matchMode == StringMatchMode.STARTS_WITH.getValue()) {
            return StringsKt.startsWith(networkName, pattern, false);
        } else if (matchMode == StringMatchMode.ENDS_WITH.getValue()){
            return StringsKt.endsWith(networkName, pattern, false);
        } else {
            return false;
        }
    }
}
