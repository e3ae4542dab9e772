/*
 * Credential option that extends the stateless CredentialBase and exposes label and subtitle
 * strings through read-only getters.
 */
package app.credentials2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CredentialOption extends CredentialBase {
    public static final CredentialOptionCompanion COMPANION = new CredentialOptionCompanion(null);
    private String label;
    private String subtitle;

    public final String getLabel() {
        return label;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public static final class CredentialOptionCompanion {
        /**
         * The marker is ignored; this constructor delegates to the private no-argument one.
         */
        public CredentialOptionCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialOptionCompanion() {
        }
    }
}
