/*
 * Password credential request whose public constructor passes a fresh empty Bundle, so every
 * instance carries the fixed password type and its own empty data.
 */
package app.credentials2;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PasswordCredentialRequest extends CredentialRequest {
    public static final PasswordCredentialCompanion COMPANION = new PasswordCredentialCompanion(null);

    public PasswordCredentialRequest() {
        this(new Bundle());
    }

    private PasswordCredentialRequest(Bundle data) {
        // This type string is the same one that Credential.create maps to PasswordCredential.
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", data);
    }

    public static final class PasswordCredentialCompanion {
        public PasswordCredentialCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PasswordCredentialCompanion() {
        }
    }
}
