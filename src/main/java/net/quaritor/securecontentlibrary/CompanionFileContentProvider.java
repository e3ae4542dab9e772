/*
 * Reuses the file content provider's access checks and file operations, but reports its own
 * authority from getAuthority.
 */
package net.quaritor.securecontentlibrary;

public final class CompanionFileContentProvider extends FileContentProvider {
    public static final Companion Companion = new Companion();
    private static final String AUTHORITY = "net.quaritor.mobicontrol.companion.fileContent";

    @Override // net.quaritor.securecontentlibrary.FileContentProvider
    protected String getAuthority() {
        return AUTHORITY;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
