/*
 * IPsec VPN type that fixes the type code to "X" and passes the identifier and pre-shared key on
 * to IpsecPskVpnType. The Companion class holds no members.
 */
package app.vpn;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IpsecVpnType extends IpsecPskVpnType {
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    public static final String IPSEC_TYPE = "X";

    public IpsecVpnType(String ipsecIdentifier, String ipsecPsk) {
        super(IPSEC_TYPE, ipsecIdentifier, ipsecPsk);
        // These null checks run only after the superclass constructor, so a null argument has
        // already reached IpsecPskVpnType before the check fails here.
        Intrinsics.checkNotNullParameter(ipsecIdentifier, "ipsecIdentifier");
        Intrinsics.checkNotNullParameter(ipsecPsk, "ipsecPsk");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
