package credential.errors;

/**
 * Each instance reports one constant type and holds no other state.
 */
public final class DataError extends CredentialError {
   public static final DataError.Companion Companion = new DataError.Companion(null);

   public DataError() {
      super("androidx.credentials.TYPE_DATA_ERROR");
   }

   /**
    * Empty holder; the marker argument only chains to the private constructor.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(ii.k_2 marker) {
         this();
      }
   }
}
