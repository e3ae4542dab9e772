package app.vpn;

import java.util.Objects;

/**
 * Picks the manager of a VPN profile: the profile's client type ("D" the device's own VPN, "N"
 * NetMotion, ...) and its protocol type ("P" PPTP, "L" L2TP, "F" an XML client, ...), as the
 * VPN payload names them.
 */
public final class VpnPolicyKey {
    private final String clientType;
    private final String protocolType;

    private VpnPolicyKey(String clientType, String protocolType) {
        this.clientType = clientType;
        this.protocolType = protocolType;
    }

    public static VpnPolicyKey of(String clientType, String protocolType) {
        return new VpnPolicyKey(clientType, protocolType);
    }

    /**
     * The key of a profile read from the payload: its client (host info) and protocol
     * (identifier) types.
     */
    public static VpnPolicyKey fromProfile(VpnProfile profile) {
        return of(profile.getHost(), profile.getIdentifierValue());
    }

    public String getClientType() {
        return clientType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VpnPolicyKey)) {
            return false;
        }
        VpnPolicyKey key = (VpnPolicyKey) other;
        return Objects.equals(clientType, key.clientType) && Objects.equals(protocolType, key.protocolType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientType, protocolType);
    }

    @Override
    public String toString() {
        return clientType + "/" + protocolType;
    }
}
