package app.vpn;

import app.collections.k_2;
import app.collections.t_2;

public final class IpsecVpnType extends IpsecPskVpnType {
    public static final Companion companion = new Companion((k_2) null);

    public static final String IPSEC_TYPE = "X";

    public IpsecVpnType(String ipsecIdentifier, String ipsecPsk) {
        t_2.f(ipsecIdentifier, "ipsecIdentifier");
        t_2.f(ipsecPsk, "ipsecPsk");
        // The type code "X" must match the ("D", "X") policy binding in StandardVpnModule.
        super(IPSEC_TYPE, ipsecIdentifier, ipsecPsk);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(k_2 $constructor_marker) {
            this();
        }
    }
}
