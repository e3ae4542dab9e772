/*
 * Credential error fixed to androidx.credentials.TYPE_TIMEOUT_ERROR at construction; it carries
 * nothing else, and the Companion object has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TimeoutError extends CredentialError {
   public static final TimeoutError.Companion Companion = new TimeoutError.Companion(null);

   public TimeoutError() {
      super("androidx.credentials.TYPE_TIMEOUT_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
