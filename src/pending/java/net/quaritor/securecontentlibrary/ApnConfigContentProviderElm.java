package net.quaritor.securecontentlibrary;

/**
 * ContentProvider for APN configuration queries under the ELM authority.
 */

public final class ApnConfigContentProviderElm extends ApnConfigContentProvider {

    private static final String AUTHORITY = "net.quaritor.mobicontrol.elm.configureApn";

    /**
     * Only the authority differs; all APN operations are inherited unchanged.
     */
    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

}
