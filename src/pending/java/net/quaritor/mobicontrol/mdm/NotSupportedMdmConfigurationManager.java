package net.quaritor.mobicontrol.mdm;

import app.collections.t_2;

/**
 * Not supported implementation of vendor specific configuration.
 */
public final class NotSupportedMdmConfigurationManager implements MdmConfigurationManager {
    @Override
    public String configure(final String configuration) {
        t_2.f(configuration, "configuration");
        // Always throws for any non-null input, so callers must expect this exception.
        throw new UnsupportedOperationException("MDM configuration is not supported.");
    }
}
