/*
 * Credential option that holds a request JSON string behind a read-only getter and adds no
 * behaviour beyond CredentialBase.
 */
package app.credentials2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PublicKeyOption extends CredentialBase {
    public static final PublicKeyOptionCompanion COMPANION = new PublicKeyOptionCompanion(null);
    private String requestJson;

    public final String getRequestJson() {
        return this.requestJson;
    }

    public static final class PublicKeyOptionCompanion {
        /**
         * The marker is ignored; this constructor delegates to the private constructor.
         */
        public PublicKeyOptionCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PublicKeyOptionCompanion() {
        }
    }
}
