/*
 * Credential error carrying the type string androidx.credentials.TYPE_NOT_READABLE_ERROR, set once
 * at construction; the Companion object has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotReadableError extends CredentialError {
   public static final NotReadableError.Companion Companion = new NotReadableError.Companion(null);

   public NotReadableError() {
      super("androidx.credentials.TYPE_NOT_READABLE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
