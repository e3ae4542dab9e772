/*
 * Credential error carrying androidx.credentials.TYPE_SECURITY_ERROR as its fixed type; it has no
 * other fields, and its Companion holds nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecurityError extends CredentialError {
   public static final SecurityError.Companion Companion = new SecurityError.Companion(null);

   public SecurityError() {
      super("androidx.credentials.TYPE_SECURITY_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
