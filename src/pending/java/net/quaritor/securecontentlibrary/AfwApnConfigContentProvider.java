package net.quaritor.securecontentlibrary;

/**
 * ContentProvider for APN configuration queries under the AfW authority.
 */
public final class AfwApnConfigContentProvider extends ApnConfigContentProvider {

    private static final String AUTHORITY = "net.quaritor.mobicontrol.afw.configureApn";

    /**
     * Only the authority differs; all APN operations are inherited unchanged.
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

}
