/*
 * Credential error whose type, from getType, is androidx.credentials.TYPE_SYNTAX_ERROR, set by its
 * only constructor; the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SyntaxError extends CredentialError {
   public static final SyntaxError.Companion Companion = new SyntaxError.Companion(null);

   public SyntaxError() {
      super("androidx.credentials.TYPE_SYNTAX_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
