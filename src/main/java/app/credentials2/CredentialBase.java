/*
 * Abstract, stateless base type for credential options, carrying only a static COMPANION holder.
 */
package app.credentials2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class CredentialBase {
    public static final CredentialBaseCompanion COMPANION = new CredentialBaseCompanion(null);

    public static final class CredentialBaseCompanion {
        /**
         * The marker argument is ignored; this constructor delegates to the private one.
         */
        public CredentialBaseCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialBaseCompanion() {
        }
    }
}
