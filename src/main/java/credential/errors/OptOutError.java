/*
 * Credential error fixed to the type androidx.credentials.TYPE_OPT_OUT_ERROR by its constructor;
 * it holds nothing else, and its Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptOutError extends CredentialError {
   public static final OptOutError.Companion Companion = new OptOutError.Companion(null);

   public OptOutError() {
      super("androidx.credentials.TYPE_OPT_OUT_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
