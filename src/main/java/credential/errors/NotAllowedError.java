/*
 * Credential error whose getType returns androidx.credentials.TYPE_NOT_ALLOWED_ERROR, fixed in the
 * constructor; it has no other state, and its Companion holds nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotAllowedError extends CredentialError {
   public static final NotAllowedError.Companion Companion = new NotAllowedError.Companion(null);

   public NotAllowedError() {
      super("androidx.credentials.TYPE_NOT_ALLOWED_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
