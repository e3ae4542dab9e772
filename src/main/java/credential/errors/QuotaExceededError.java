/*
 * Credential error whose getType returns androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR, set at
 * construction; it carries no other state, and the Companion has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class QuotaExceededError extends CredentialError {
   public static final QuotaExceededError.Companion Companion = new QuotaExceededError.Companion(null);

   public QuotaExceededError() {
      super("androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
