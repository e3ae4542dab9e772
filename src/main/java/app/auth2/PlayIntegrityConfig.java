/*
 * Carries one flag that says whether Play Integrity should be used; the flag is fixed at
 * construction.
 */
package app.auth2;

public final class PlayIntegrityConfig extends EnrollmentException {

    private final boolean usePlayIntegrity;

    public PlayIntegrityConfig(boolean usePlayIntegrity) {
        this.usePlayIntegrity = usePlayIntegrity;
    }

    public final boolean getUsePlayIntegrity() {
        return this.usePlayIntegrity;
    }
}
