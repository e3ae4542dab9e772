/*
 * Credential error whose type is fixed to androidx.credentials.TYPE_NOT_SUPPORTED_ERROR and read
 * back by getType; it has no other fields, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotSupportedError extends CredentialError {
   public static final NotSupportedError.Companion Companion = new NotSupportedError.Companion(null);

   public NotSupportedError() {
      super("androidx.credentials.TYPE_NOT_SUPPORTED_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
