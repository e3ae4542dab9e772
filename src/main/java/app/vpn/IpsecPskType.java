/*
 * Profile base type tagged "N" that carries an identifier and a flag telling whether the
 * pre-shared key is enabled. Both are fixed at construction.
 */
package app.vpn;

public class IpsecPskType extends VpnProfileBase {
    public static final String TYPE = "N";

    private final String identifier;
    private final boolean pskEnabled;

    public IpsecPskType(String identifier, boolean enabled) {
        super(TYPE);
        this.identifier = identifier;
        this.pskEnabled = enabled;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isPskEnabled() {
        return pskEnabled;
    }
}
