/*
 * Base of all credential errors. It stores the type string each subclass passes in and returns it
 * from getType; a null type is rejected at construction.
 */
package credential.errors;

import kotlin.jvm.internal.Intrinsics;

public abstract class CredentialError {
   private final String type;

   public CredentialError(String type) {
      super();
      Intrinsics.checkNotNullParameter(type, "type");
      this.type = type;
   }

   public String getType() {
      return this.type;
   }
}
