/*
 * Credential error whose constructor fixes the type to
 * androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR, returned by getType; it has no other state,
 * and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InUseAttributeError extends CredentialError {
   public static final InUseAttributeError.Companion Companion = new InUseAttributeError.Companion(null);

   public InUseAttributeError() {
      super("androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
