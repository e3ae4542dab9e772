/*
 * Credential error carrying the type string androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR, set
 * once by its constructor; the Companion object is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WrongDocumentError extends CredentialError {
   public static final WrongDocumentError.Companion Companion = new WrongDocumentError.Companion(null);

   public WrongDocumentError() {
      super("androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
