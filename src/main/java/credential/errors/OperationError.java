/*
 * Credential error that hands androidx.credentials.TYPE_OPERATION_ERROR to the base constructor as
 * its type; no other state exists, and the Companion holds nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OperationError extends CredentialError {
   public static final OperationError.Companion Companion = new OperationError.Companion(null);

   public OperationError() {
      super("androidx.credentials.TYPE_OPERATION_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
