/*
 * Credential error carrying the type androidx.credentials.TYPE_INVALID_STATE_ERROR from its
 * constructor; it has no other fields, and the Companion holds nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidStateError extends CredentialError {
   public static final InvalidStateError.Companion Companion = new InvalidStateError.Companion(null);

   public InvalidStateError() {
      super("androidx.credentials.TYPE_INVALID_STATE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
