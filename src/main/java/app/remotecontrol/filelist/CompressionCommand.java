/*
 * Compression commands keyed by their wire code; ZipCompressionTask writes the COMPRESS code at
 * the start of each response payload.
 */
package app.remotecontrol.filelist;

enum CompressionCommand {
  COMPRESS(0x01);
  private final int code;

  private CompressionCommand(int code) {
    this.code = code;
  }

  /**
   * Linear search over values(); a code with no constant, such as 0x02, throws
   * IllegalArgumentException instead of returning null.
   */
  static CompressionCommand fromNativeCode(int code) {
    for (CompressionCommand command : values()) {
      if (command.code == code) {
        return command;
      }
    }
    throw new IllegalArgumentException("Unknown compression command");
  }

  public int getCode() {
    return this.code;
  }
}
