/*
 * Reuses all device information queries and the log-message insert under its own authority, which
 * the parent's per-call URI matcher picks up from getAuthority.
 */
package net.quaritor.securecontentlibrary;

public final class CompanionDeviceInformationProvider extends DeviceInformationProvider {
    public static final Companion Companion = new Companion();
    private static final String AUTHORITY = "net.quaritor.mobicontrol.companion.deviceInfo";

    @Override // net.quaritor.securecontentlibrary.DeviceInformationProvider
    protected String getAuthority() {
        return AUTHORITY;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
