/*
 * Expands %imei%, matched in any case, to what the identity provider's
 * getNetworkOperatorOrUnavailable returns, read again on each expansion.
 */
package app.macro;

import app.agent2.CellularIdProvider;

import com.google.inject.Inject;

/**
 * The IMEI value macro.
 */
class ImeiMacro extends BaseMacro {
    private final CellularIdProvider identity;

    @Inject
    public ImeiMacro(final CellularIdProvider identity) {
        super("imei");
        this.identity = identity;
    }

    @Override
    public String getValue() {
        return identity.getNetworkOperatorOrUnavailable();
    }
}
