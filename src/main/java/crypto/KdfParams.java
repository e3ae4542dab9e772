/*
 * Holds the inputs for key derivation: algorithm name, label, salt, iteration count and an
 * optional extra byte array, with getters only for algorithm, salt and iterations.
 */
package crypto;

public class KdfParams {
   protected byte[] extra;
   protected int iterations;
   protected String label;
   protected byte[] salt;
   protected String algorithm;

   public KdfParams(String algorithm, String label, byte[] salt, int iterations) {
      // This form leaves extra null.
      this(algorithm, label, salt, iterations, null);
   }

   public KdfParams(String algorithm, String label, byte[] salt, int iterations, byte[] extra) {
      this.algorithm = algorithm;
      this.label = label;
      this.salt = salt;
      this.iterations = iterations;
      this.extra = extra;
   }

   public String getAlgorithm() {
      return this.algorithm;
   }

   public int getIterations() {
      return this.iterations;
   }

   public byte[] getSalt() {
      return this.salt;
   }
}
