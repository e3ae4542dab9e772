/*
 * Derives a key from a password in the PBKDF2 manner, using a Prf that defaults to HmacEngine with
 * the algorithm from KdfParams. generateKey converts the password to bytes and keys the Prf with
 * them. It then builds the key from as many MAC-length blocks as needed, each computed from the
 * salt, a block index and the configured iteration count.
 */
package crypto;

import net.lingala.zip4j.util.Zip4jUtil;

public class Pbkdf2 {
   private KdfParams params;
   private Prf prf;

   public Pbkdf2(KdfParams kdfParams) {
      this(kdfParams, null);
   }

   public Pbkdf2(KdfParams kdfParams, Prf prf) {
      this.params = kdfParams;
      this.prf = prf;
   }

   private byte[] deriveBlocks(Prf prf, byte[] salt, int iterations, int keyLength) {
      if (salt == null) {
         salt = new byte[0];
      }

      int blockLength = prf.getMacLength();
      // Example: keyLength 40 with a 32-byte MAC gives blockCount 2 and lastBlockLength 8, so 64
      // bytes are derived and the first 40 are returned.
      int blockCount = this.ceilDiv(keyLength, blockLength);
      int lastBlockLength = keyLength - (blockCount - 1) * blockLength;
      byte[] derived = new byte[blockCount * blockLength];
      int offset = 0;

      for(int blockIndex = 1; blockIndex <= blockCount; ++blockIndex) {
         this.computeBlock(derived, offset, prf, salt, iterations, blockIndex);
         offset += blockLength;
      }

      if (lastBlockLength < blockLength) {
         byte[] truncated = new byte[keyLength];
         System.arraycopy(derived, 0, truncated, 0, keyLength);
         return truncated;
      } else {
         return derived;
      }
   }

   private void computeBlock(byte[] dest, int destOffset, Prf prf, byte[] salt, int iterations, int blockIndex) {
      int blockLength = prf.getMacLength();
      byte[] block = new byte[blockLength];
      // The first round input is the salt followed by the one-based block index as a four-byte
      // big-endian int; each later round feeds the previous output back in, and every output is
      // XORed into the block.
      byte[] round = new byte[salt.length + 4];
      System.arraycopy(salt, 0, round, 0, salt.length);
      this.writeInt(round, salt.length, blockIndex);

      for(int i = 0; i < iterations; ++i) {
         round = prf.doFinal(round);
         this.xorInto(block, round);
      }

      System.arraycopy(block, 0, dest, destOffset, blockLength);
   }

   private void initPrf(byte[] key) {
      // A Prf given to the constructor is kept; otherwise one is created on the first key
      // generation and reused after that.
      if (this.prf == null) {
         this.prf = new HmacEngine(this.params.getAlgorithm());
      }

      this.prf.init(key);
   }

   private int ceilDiv(int dividend, int divisor) {
      byte extra;
      if (dividend % divisor > 0) {
         extra = 1;
      } else {
         extra = 0;
      }

      return dividend / divisor + extra;
   }

   private void xorInto(byte[] target, byte[] source) {
      for(int i = 0; i < target.length; ++i) {
         target[i] = (byte)(target[i] ^ source[i]);
      }

   }

   // Writes the value big-endian into four bytes at the given offset.
   protected void writeInt(byte[] dest, int offset, int value) {
      dest[offset] = (byte)(value / 16777216);
      dest[offset + 1] = (byte)(value / 65536);
      dest[offset + 2] = (byte)(value / 256);
      dest[offset + 3] = (byte)value;
   }

   public byte[] generateKey(char[] password, int keyLength, boolean encodingFlag) {
      // null check
      password.getClass();
      this.initPrf(Zip4jUtil.convertCharArrayToByteArray(password, encodingFlag));
      // A keyLength of zero means one MAC length.
      if (keyLength == 0) {
         keyLength = this.prf.getMacLength();
      }

      return this.deriveBlocks(this.prf, this.params.getSalt(), this.params.getIterations(), keyLength);
   }
}
