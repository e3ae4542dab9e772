/*
 * Credential error whose type, returned by getType, is fixed to
 * androidx.credentials.TYPE_ABORT_ERROR by the no-argument constructor; the Companion holds
 * nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AbortError extends CredentialError {
   public static final AbortError.Companion Companion = new AbortError.Companion(null);

   public AbortError() {
      super("androidx.credentials.TYPE_ABORT_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
