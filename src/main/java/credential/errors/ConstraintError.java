/*
 * Credential error carrying the type string androidx.credentials.TYPE_CONSTRAINT_ERROR, set once
 * in the constructor; it has no other state, and its Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConstraintError extends CredentialError {
   public static final ConstraintError.Companion Companion = new ConstraintError.Companion(null);

   public ConstraintError() {
      super("androidx.credentials.TYPE_CONSTRAINT_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
