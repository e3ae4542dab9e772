/*
 * Expands %OEM_VERSION%, matched in any case, to the build's hardware ID.
 */
package app.macro;

import app.util2.BuildInformation;

import com.google.inject.Inject;

/**
 * Provides OEM version value.
 */
public class OemVersionMacro extends BaseMacro {
    private final BuildInformation buildInfo;

    @Inject
    public OemVersionMacro(final BuildInformation buildInfo) {
        super("OEM_VERSION");
        this.buildInfo = buildInfo;
    }

    @Override
    public String getValue() {
        final String oemVersion = buildInfo.getHardwareId();
        // An empty ID, or one for which hasFeature returns true, yields an empty string instead of
        // the ID.
        if (oemVersion.isEmpty() || buildInfo.hasFeature(oemVersion)) {
            return "";
        }

        return oemVersion;
    }
}
