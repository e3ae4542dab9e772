/*
 * Credential error whose getType always returns androidx.credentials.TYPE_DATA_CLONE_ERROR, fixed
 * by its only constructor; the Companion has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DataCloneError extends CredentialError {
   public static final DataCloneError.Companion Companion = new DataCloneError.Companion(null);

   public DataCloneError() {
      super("androidx.credentials.TYPE_DATA_CLONE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
