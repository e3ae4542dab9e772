package app.macro;

import app.util2.BuildInformation;

import com.google.inject.Inject;

import app.agent2.PhoneIdentifiers;

/**
 * The OS version
 */
public class OsVersionMacro extends BaseMacro {

    private final BuildInformation buildInfo;
    private final PhoneIdentifiers osVersion;

    /**
     * Constructor
     *
     * @param osVersion The PhoneIdentifiers implementation to use.
     * @param buildInfo the buildInformation implementation to use
     */
    @Inject
    public OsVersionMacro(final PhoneIdentifiers osVersion, final BuildInformation buildInfo) {
        super("os");
        this.buildInfo = buildInfo;
        this.osVersion = osVersion;
    }

    @Override
    public String getValue() {
        // Platform and version are separated by a space, for example "Android" and "14" give
        // "Android 14". A null part prints as "null".
        return String.format("%s %s", osVersion.getPlatform(), buildInfo.getOsVersion());
    }
}
