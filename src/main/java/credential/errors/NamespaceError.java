/*
 * Credential error whose type, returned by getType, is androidx.credentials.TYPE_NAMESPACE_ERROR;
 * it has no further state, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NamespaceError extends CredentialError {
   public static final NamespaceError.Companion Companion = new NamespaceError.Companion(null);

   public NamespaceError() {
      super("androidx.credentials.TYPE_NAMESPACE_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
