package credential.errors;

/**
 * The type is fixed at construction, and every subclass here passes a constant.
 */
public abstract class CredentialError {
   private final String type;

   public CredentialError(String type) {
      super();
      ii.t_2.f(type, "type");
      this.type = type;
   }

   public String getType() {
      return this.type;
   }
}
