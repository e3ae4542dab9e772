package codec.barcode;

import app.util2.Password;
import errors.DecodeException;

public interface Decoder {

  public enum Format2 {
    UNKNOWN(0),
    SIMPLE(1),
    AES_CBC_256(4, 256, true),
    AES_CBC_256_FIXED(5, 256, false),
    AES_GCM_256(6, 256, true),
    AES_GCM_256_FIXED(7, 256, false);

    private final int code;
    private final int bits;
    private final boolean passwordRequired;

    Format2(int code) {
      this(code, -1, false);
    }

    Format2(int code, int bits, boolean passwordRequired) {
      this.code = code;
      this.bits = bits;
      this.passwordRequired = passwordRequired;
    }

    public static Format2 from(int code) {
      for (Format2 format : values()) {
        if (format.code == code) {
          return format;
        }
      }

      return UNKNOWN;
    }

    public int getBits() {
      return bits;
    }

    public int getCode() {
      return code;
    }

    public boolean isPasswordRequired() {
      return passwordRequired;
    }

  }

  /**
   * Decodes a barcode, returning the metadata as well as its first block.
   *
   * @param content A completed barcode string.
   * @return A BarcodeMetadata object describing the barcode.
   * @throws DecodeException This exception is thrown when the decode fails.
   */
  public BarcodeMetadata decode(String content) throws DecodeException;

  /**
   * Decodes the blocks stored in a barcode, resulting in a set holding fully decoded block contents.
   *
   * @param data     A barcode metadata object holding the blocks of text to be decoded.
   * @param password The decoding key for the blocks in a barcode.
   * @return A set of blocks.
   * @throws DecodeException This exception is thrown when the decode fails.
   */
  public BlockSet decodeBlocks(BarcodeMetadata data, Password password) throws DecodeException;

  /**
   * Parses a barcode string, adding the contents of that string to the metadata object. The
   * method returns the block number of any intermediate barcodes it reads.
   *
   * @param content A completed barcode string.
   * @return The number identifying the block that was read.
   * @throws DecodeException This exception is thrown when the decode fails.
   */
  public int parseNumber(String content, BarcodeMetadata data) throws DecodeException;
}
