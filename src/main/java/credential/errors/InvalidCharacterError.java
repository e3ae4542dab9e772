/*
 * Credential error typed androidx.credentials.TYPE_INVALID_CHARACTER_ERROR through the base
 * constructor; instances hold only that string, and the Companion holds nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InvalidCharacterError extends CredentialError {
   public static final InvalidCharacterError.Companion Companion = new InvalidCharacterError.Companion(null);

   public InvalidCharacterError() {
      super("androidx.credentials.TYPE_INVALID_CHARACTER_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
