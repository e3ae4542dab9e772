/*
 * Expands %mcsitename% to the site name from the connection settings. An absent name becomes null,
 * which BaseMacro.expand replaces with an empty string.
 */
package app.macro;

import app.accounts.ConnectionSettings;

import com.google.inject.Inject;

/**
 * MDM site name macro
 */
class SiteNameMacro extends BaseMacro {
    private final ConnectionSettings deviceInfo;

    @Inject
    public SiteNameMacro(final ConnectionSettings deviceInfo) {
        super("mcsitename");
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getValue() {
        return deviceInfo.getSiteName().orNull();
    }
}
