package app.macro;

import app.agent2.CellularIdProvider;

import com.google.inject.Inject;

/**
 * Provides the ESN macro replacement.
 */
public class EsnMacro extends BaseMacro {
    private final CellularIdProvider identity;

    /**
     * Constructor
     *
     * @param identity the identity provider
     */
    @Inject
    public EsnMacro(final CellularIdProvider identity) {
        // Bound through MacroModule2, in addition to the parent module's macros.
        super("esn");
        this.identity = identity;
    }

    @Override
    public String getValue() {
        return identity.getSubscriberIdOrUnavailable();
    }
}
