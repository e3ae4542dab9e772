/*
 * Abstract request that holds a credential type string and a Bundle of request data, both fixed at
 * construction; each subclass passes its own type to this constructor.
 */
package app.credentials2;

import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CredentialRequest {
    public static final CredentialRequestCompanion COMPANION = new CredentialRequestCompanion(null);
    private final Bundle data;
    private final String type;

    public static final class CredentialRequestCompanion {
        public CredentialRequestCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialRequestCompanion() {
        }
    }

    public CredentialRequest(String type, Bundle data) {
        // Both arguments throw when null, before either field is assigned.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(data, "data");
        this.type = type;
        this.data = data;
    }
}
