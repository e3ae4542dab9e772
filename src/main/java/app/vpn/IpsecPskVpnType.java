/*
 * Immutable profile base type holding an IPsec identifier and pre-shared key. Its type code is
 * passed in by the caller rather than fixed.
 */
package app.vpn;

import kotlin.jvm.internal.Intrinsics;

public class IpsecPskVpnType extends VpnProfileBase {
    private final String ipsecIdentifier;
    private final String ipsecPsk;

    public IpsecPskVpnType(String identifier, String ipsecIdentifier, String ipsecPsk) {
        super(identifier);
        // Each check throws on a null argument, and the first one reports it under the name
        // "type". The checks run only after the super call has already taken identifier.
        Intrinsics.checkNotNullParameter(identifier, "type");
        Intrinsics.checkNotNullParameter(ipsecIdentifier, "ipsecIdentifier");
        Intrinsics.checkNotNullParameter(ipsecPsk, "ipsecPsk");
        this.ipsecIdentifier = ipsecIdentifier;
        this.ipsecPsk = ipsecPsk;
    }

    public final String getIpsecIdentifier() {
        return ipsecIdentifier;
    }

    public final String getIpsecPsk() {
        return ipsecPsk;
    }
}
