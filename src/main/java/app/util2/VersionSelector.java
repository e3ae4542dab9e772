/*
 * Chooses a StringEscaper from the device version that ConnectionSettings reports. isVersionMatch
 * parses that version into a SyveTroAppInfo and asks whether it is at least 15.0. When it is,
 * selectStrategy returns a new UnicodeEscaper; otherwise it returns the shared PassthroughEscaper
 * instance.
 */
package app.util2;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;
import app.version.SyveTroAppInfo;

public class VersionSelector {
    private static final int MAJOR = 15;
    private static final int MINOR = 0;

    private static final SyveTroAppInfo TARGET_VERSION = SyveTroAppInfo.of(MAJOR, MINOR);
    static final StringEscaper DEFAULT_PATH = new StringEscaper.PassthroughEscaper();

    private final ConnectionSettings versionSource;

    @Inject
    public VersionSelector(final ConnectionSettings versionSource) {
        this.versionSource = versionSource;
    }

    public StringEscaper selectStrategy() {
        if (isVersionMatch()){
            return new StringEscaper.UnicodeEscaper();
        }
        return DEFAULT_PATH;
    }

    public boolean isVersionMatch() {
        // The separator is a regular expression, hence the escaped dot; the version is read again
        // on every call.
        SyveTroAppInfo versionString = SyveTroAppInfo.parse(versionSource.getDeviceVersion(), "\\.");
        return versionString.isAtLeast(TARGET_VERSION);
    }
}
