/*
 * Credential error that passes androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR to the base class
 * as its type; it holds no other fields, and the Companion is empty.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HierarchyRequestError extends CredentialError {
   public static final HierarchyRequestError.Companion Companion = new HierarchyRequestError.Companion(null);

   public HierarchyRequestError() {
      super("androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
