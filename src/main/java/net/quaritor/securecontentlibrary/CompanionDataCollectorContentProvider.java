/*
 * Reuses the data collector's start and stop collection handling under its own authority, so the
 * URI matcher accepts those two paths only under that authority.
 */
package net.quaritor.securecontentlibrary;

public final class CompanionDataCollectorContentProvider extends DataCollectorContentProvider {
    public static final Companion Companion = new Companion();
    private static final String AUTHORITY = "net.quaritor.mobicontrol.companion.dataCollector";

    @Override // net.quaritor.securecontentlibrary.DataCollectorContentProvider
    protected String getAuthority() {
        return AUTHORITY;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
