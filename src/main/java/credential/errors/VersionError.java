/*
 * Credential error typed androidx.credentials.TYPE_VERSION_ERROR, read back through getType; it
 * has no other fields, and the Companion holds nothing.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VersionError extends CredentialError {
   public static final VersionError.Companion Companion = new VersionError.Companion(null);

   public VersionError() {
      super("androidx.credentials.TYPE_VERSION_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
