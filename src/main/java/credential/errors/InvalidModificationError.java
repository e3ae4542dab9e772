/*
 * Credential error whose getType returns androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR, set
 * by the no-argument constructor; no other state exists, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidModificationError extends CredentialError {
   public static final InvalidModificationError.Companion Companion = new InvalidModificationError.Companion(null);

   public InvalidModificationError() {
      super("androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
