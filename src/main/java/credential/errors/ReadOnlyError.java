/*
 * Credential error typed androidx.credentials.TYPE_READ_ONLY_ERROR through the base constructor;
 * instances hold only that string, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReadOnlyError extends CredentialError {
   public static final ReadOnlyError.Companion Companion = new ReadOnlyError.Companion(null);

   public ReadOnlyError() {
      super("androidx.credentials.TYPE_READ_ONLY_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
