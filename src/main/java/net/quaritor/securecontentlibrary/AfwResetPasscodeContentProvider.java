/*
 * Reuses the reset-passcode provider behavior under a separate authority.
 */
package net.quaritor.securecontentlibrary;

public final class AfwResetPasscodeContentProvider extends ResetPasscodeContentProvider {
    private static final String AUTHORITY = "net.quaritor.mobicontrol.afw.clearPasscode";

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

}
