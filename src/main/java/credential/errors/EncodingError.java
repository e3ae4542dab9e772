/*
 * Credential error whose type, read through getType, is androidx.credentials.TYPE_ENCODING_ERROR;
 * it has nothing else, and its Companion holds no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EncodingError extends CredentialError {
   public static final EncodingError.Companion Companion = new EncodingError.Companion(null);

   public EncodingError() {
      super("androidx.credentials.TYPE_ENCODING_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
