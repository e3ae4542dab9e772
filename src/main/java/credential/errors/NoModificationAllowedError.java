/*
 * Credential error passing androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR to the base
 * class as its type; instances hold only that string, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NoModificationAllowedError extends CredentialError {
   public static final NoModificationAllowedError.Companion Companion = new NoModificationAllowedError.Companion(null);

   public NoModificationAllowedError() {
      super("androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
