/*
 * Abstract credential that holds a type string and a data Bundle, with a factory that picks the
 * concrete subclass from the type. createFrom and Companion.create map the password type to
 * PasswordCredential and the public-key type to PublicKeyCredential. Any other type yields a
 * GenericCredential that keeps the raw type and data.
 */
package app.credentials2;

import android.os.Bundle;

import app.credentials.exceptions.UnsupportedTypeException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class Credential {
    public static final CredentialCompanion Companion = new CredentialCompanion(null);
    private final Bundle data;
    private final String type;

    public Credential(String type, Bundle data) {
        // Both arguments throw when null, before any field is set.
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(data, "data");
        this.type = type;
        this.data = data;
    }

    public static final Credential createFrom(String type, Bundle data) {
        return Companion.create(type, data);
    }

    public static final class CredentialCompanion {
        public CredentialCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialCompanion() {
        }

        public final Credential create(String type, Bundle data) {
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(data, "data");
            try {
                if (Intrinsics.areEqual(type, "android.credentials.TYPE_PASSWORD_CREDENTIAL")) {
                    return PasswordCredential.COMPANION.create(data);
                }
                // Any type other than the two known ones throws here so that the catch below
                // builds the fallback; for example, type "x" with a Bundle b returns
                // GenericCredential("x", b). An UnsupportedTypeException thrown by either subclass
                // factory also ends in that fallback.
                if (!Intrinsics.areEqual(type, "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL")) {
                    throw new UnsupportedTypeException();
                }
                return PublicKeyCredential.COMPANION.create(data);
            } catch (UnsupportedTypeException e) {
                // Types that cannot be parsed fall back to a generic credential.
                return new GenericCredential(type, data);
            }
        }
    }

    public final String getType() {
        return this.type;
    }

    public final Bundle getData() {
        return this.data;
    }
}
