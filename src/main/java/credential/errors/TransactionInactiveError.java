/*
 * Credential error passing androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR to the base class
 * as its type, returned by getType; it has no other state, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TransactionInactiveError extends CredentialError {
   public static final TransactionInactiveError.Companion Companion = new TransactionInactiveError.Companion(null);

   public TransactionInactiveError() {
      super("androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
