/*
 * Package-private interface for a keyed function that maps byte arrays to byte arrays.
 */
package crypto;

interface Prf {
   byte[] doFinal(byte[] input);

   int getMacLength();

   void init(byte[] key);
}
