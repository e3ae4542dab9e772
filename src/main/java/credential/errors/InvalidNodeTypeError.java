/*
 * Credential error that fixes its type to androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR at
 * construction; it carries nothing more, and its Companion has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidNodeTypeError extends CredentialError {
   public static final InvalidNodeTypeError.Companion Companion = new InvalidNodeTypeError.Companion(null);

   public InvalidNodeTypeError() {
      super("androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
