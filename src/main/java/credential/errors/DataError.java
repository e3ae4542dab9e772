/*
 * Credential error fixed to the type androidx.credentials.TYPE_DATA_ERROR by its constructor; it
 * carries no other state, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DataError extends CredentialError {
   public static final DataError.Companion Companion = new DataError.Companion(null);

   public DataError() {
      super("androidx.credentials.TYPE_DATA_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
