/*
 * A VPN profile identifier that always carries the type tag "M" and holds a non-null IPsec
 * identifier string.
 */
package app.vpn;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class IpsecIdentifier extends VpnProfileBase {
    public static final Companion COMPANION = new Companion(null);
    public static final String IPSEC_TYPE = "M";
    private final String ipsecIdentifier;

    public IpsecIdentifier(String ipsecIdentifier) {
        super(IPSEC_TYPE);
        // Throws when the argument is null. By then the base constructor has already run with the
        // tag.
        Intrinsics.checkNotNullParameter(ipsecIdentifier, "ipsecIdentifier");
        this.ipsecIdentifier = ipsecIdentifier;
    }

    public final String getIpsecIdentifier() {
        return this.ipsecIdentifier;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
