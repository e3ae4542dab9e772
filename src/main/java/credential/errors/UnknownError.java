/*
 * Credential error whose constructor fixes the type to androidx.credentials.TYPE_UNKNOWN_ERROR; it
 * holds nothing more, and its Companion has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UnknownError extends CredentialError {
   public static final UnknownError.Companion Companion = new UnknownError.Companion(null);

   public UnknownError() {
      super("androidx.credentials.TYPE_UNKNOWN_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
