/*
 * MdmConfigurationManager that refuses every request: after the non-null check, configure always
 * throws UnsupportedOperationException and never returns a result.
 */
package net.quaritor.mobicontrol.mdm;

import kotlin.jvm.internal.Intrinsics;

/**
 * Not supported implementation of vendor specific configuration.
 */
public final class NotSupportedMdmConfigurationManager implements MdmConfigurationManager {
    @Override
    public String configure(final String configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        throw new UnsupportedOperationException("MDM configuration is not supported.");
    }
}
