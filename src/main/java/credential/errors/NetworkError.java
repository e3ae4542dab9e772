/*
 * Credential error fixed to androidx.credentials.TYPE_NETWORK_ERROR by its only constructor; it
 * holds nothing else, and the Companion has no members.
 */
package credential.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkError extends CredentialError {
   public static final NetworkError.Companion Companion = new NetworkError.Companion(null);

   public NetworkError() {
      super("androidx.credentials.TYPE_NETWORK_ERROR");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
