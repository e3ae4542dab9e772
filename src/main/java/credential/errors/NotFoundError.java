/*
 * Credential error typed androidx.credentials.TYPE_NOT_FOUND_ERROR by its no-argument constructor;
 * it carries nothing more, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotFoundError extends CredentialError {
   public static final NotFoundError.Companion Companion = new NotFoundError.Companion(null);

   public NotFoundError() {
      super("androidx.credentials.TYPE_NOT_FOUND_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
