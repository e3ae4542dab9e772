/*
 * Immutable wrapper around a single Credential that is checked non-null at construction and
 * returned unchanged by its getter.
 */
package app.credentials2;

import kotlin.jvm.internal.Intrinsics;

public final class CredentialHolder {
    private final Credential credential;

    public CredentialHolder(Credential credential) {
        Intrinsics.checkNotNullParameter(credential, "credential");
        this.credential = credential;
    }

    public final Credential getCredential() {
        return this.credential;
    }
}
