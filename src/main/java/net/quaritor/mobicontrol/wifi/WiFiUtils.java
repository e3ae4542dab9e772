/*
 * Static helpers for comparing and classifying Wi-Fi networks as WifiNetworkInfo wrappers and
 * WifiSettings2 profiles. The lookups compare SSIDs with surrounding quotes ignored and return
 * null or an absent Optional when nothing matches. The security helpers map the platform's
 * WifiConfiguration auth-algorithm and key-management bits onto this program's security enums. The
 * remaining checks test that a network or profile has a usable id and SSID, and whether two
 * networks are the same.
 */
package net.quaritor.mobicontrol.wifi;

import android.net.wifi.WifiConfiguration;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import app.util2.StringUtils;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import wifi.WifiConfigurationProvider;
import wifi.WifiNetworkInfo;
import wifi.WifiSecurityMode;
import wifi.WifiSecurityType;
import wifi.WifiSettings2;

public final class WiFiUtils {
    private static final Set<String> RESERVED_SSIDS;
    /**
     * Matches one quote at the start and one at the end only, so quotes inside the name are kept.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("^\"|\"$");

    static {
        RESERVED_SSIDS = new ImmutableSet.Builder<String>()
                .add("NONE")
                .add("UNASSIGNED")
                .build();
    }

    private WiFiUtils() {
    }

    public static boolean equalsIgnoreQuotes(String s1, String s2) {
        // A null string equals only another null.
        if (s1 == null || s2 == null) {
            return s1 == null && s2 == null;
        }
        Pattern p = QUOTE_PATTERN;
        s1 = p.matcher(s1).replaceAll("");
        s2 = p.matcher(s2).replaceAll("");
        // E.g. "\"Home\"" and "Home" are equal once the outer quotes are stripped.
        return s1.equals(s2);
    }

    static boolean isValidName(final WifiNetworkInfo network) {
        // Compares the network's pre-shared key, not its SSID, against the reserved names.
        return !RESERVED_SSIDS.contains(network.getPreSharedKey());
    }

    public static WifiNetworkInfo findById(final int netId, final List<WifiNetworkInfo> networks) {
        // A null list or a negative id returns null; otherwise the first network with that id is
        // returned.
        if (networks != null && netId >= 0) {
            for (WifiNetworkInfo network : networks) {
                if (network.getNetworkId() == netId) {
                    return network;
                }
            }
        }
        return null;
    }

    /**
     * The saved configuration of the network named ssid (compared as findBySsid does), when the
     * network's wrapper carries its platform configuration.
     */
    public static Optional<WifiConfigurationProvider> findConfigurationBySsid(final String ssid, final List<WifiNetworkInfo> networks) {
        final Optional<WifiNetworkInfo> network = findBySsid(ssid, networks);
        if (network.isPresent() && network.get() instanceof WifiConfigurationProvider) {
            return Optional.of((WifiConfigurationProvider) network.get());
        }
        return Optional.absent();
    }

    public static Optional<WifiNetworkInfo> findBySsid(final String ssid, final List<WifiNetworkInfo> networks) {
        // ssid must not be null because its length is read; an empty ssid matches nothing.
        if (networks != null && ssid.length() > 0) {
            for (WifiNetworkInfo network : networks) {
                if (WiFiUtils.equalsIgnoreQuotes(network.getSsid(), ssid)) {
                    return Optional.of(network);
                }
            }
        }
        return Optional.absent();
    }

    public static WifiSecurityMode toEapType(final WifiNetworkInfo network) {
        // OPEN maps to PEAP, SHARED to TLS, LEAP to TTLS, and any other algorithm to NONE.
        switch (network.getAuthAlgorithm()) {
            case WifiConfiguration.AuthAlgorithm.OPEN:
                return WifiSecurityMode.PEAP;
            case WifiConfiguration.AuthAlgorithm.SHARED:
                return WifiSecurityMode.TLS;
            case WifiConfiguration.AuthAlgorithm.LEAP:
                return WifiSecurityMode.TTLS;
            default:
                return WifiSecurityMode.NONE;
        }
    }

    public static WifiSecurityType toSecurityType(final WifiNetworkInfo network) {
        // The checks run in order and the first match wins, e.g. a network allowing both SAE and
        // WPA_PSK is WPA3; EAP is returned when no check matches.
        if (network.getAllowedKeyManagement().get(WifiConfiguration.KeyMgmt.SAE)) {
            return WifiSecurityType.WPA3;
        } else if(network.getAllowedKeyManagement().get(WifiConfiguration.KeyMgmt.SUITE_B_192)) {
            return WifiSecurityType.EAP_WPA3_192;
        } else if (network.getAllowedKeyManagement().get(WifiConfiguration.KeyMgmt.IEEE8021X) && !network.getProtocols().get(2)) {
            return WifiSecurityType.EAP_WPA3;
        } else if (network.getAllowedKeyManagement().get(WifiConfiguration.KeyMgmt.IEEE8021X) && network.getAuthAlgorithm() == WifiConfiguration.AuthAlgorithm.SHARED) {
            return WifiSecurityType.EAP_TLS;
        } else if (network.getAllowedKeyManagement().get(WifiConfiguration.KeyMgmt.NONE)) {
            return hasCertificate(network) ? WifiSecurityType.WEP : WifiSecurityType.NONE;
        } else if (network.getAllowedKeyManagement().get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WifiSecurityType.WPA;
        }
        return WifiSecurityType.EAP;
    }

    private static boolean hasCertificate(final WifiNetworkInfo network) {
        // WEP is chosen above only when the group-cipher array exists and its first element is
        // non-null.
        return network.getGroupCiphers() != null && network.getGroupCiphers()[0] != null;
    }

    public static boolean isComplete(final WifiNetworkInfo network) {
        // Complete means non-null, a non-negative network id and a non-empty SSID.
        return network != null && network.getNetworkId() >= 0
                && network.getSsid().length() > 0;
    }

    public static boolean hasSsid(final WifiSettings2 profile) {
        return profile != null && !StringUtils.isEmpty(profile.getSsid());
    }

    /**
     * checks if the two WifiNetworkInfo objects represent same network
     *
     * @param n1 first object of WifiNetworkInfo to compare
     * @param n2 second object of WifiNetworkInfo to compare
     * @return true if two WifiNetworkInfo objects represent same network;
     */
    public static boolean isSameConfig(final WifiNetworkInfo n1, final WifiNetworkInfo n2) {
        // Two nulls count as the same network, and one null with one non-null does not.
        return n1 != null && n2 != null ? n1.isSameNetwork(n2) : n1 == null && n2 == null;
    }
}
