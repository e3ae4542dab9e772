/*
 * Message type 25 carrying one block of a file transfer. A packed int header keeps flags in its
 * high 16 bits and command bits in the low 16. FLAG_STREAMED selects between a long body (offset,
 * data, block length, count, index) and a short body (file name, offset, data), read and written
 * in matching order. The file name is expanded through PathProvider lazily and cached once a
 * non-null result comes back.
 */
package comm.messages;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.serial.SerialBuffer;
import app.storage2.PathProvider;
import net.quaritor.comm.CommMsg;

import java.io.IOException;

public class FileBlockMsg extends CommMsg {
  public static final int MSG_TYPE_FILE_BLOCK = 5;
  public static final int RESULT_OK = 200;
  public static final int RESULT_BUSY = 201;
  public static final int RESULT_ERROR = 202;

  public static final int FLAG_PACKAGE = 1;
  public static final int FLAG_TMP = 2;
  public static final int FLAG_STREAMED = 4;

  public static final String TEMP_FILE_SUFFIX = ".mrx.tmp";

  public static final int LOW_16_MASK = 0xFFFF;
  private static final int SHIFT_16 = 16;
  private int flags;
  private int commandBits;
  private String fileName = "";
  private String resolvedName = "";
  private boolean nameResolved = true;
  private SerialBuffer blockData = new SerialBuffer();
  private int offset;
  private int blockLength;
  private int blockCount;
  private int blockIndex;
  private final PathProvider fileNameResolver;

  /**
   * nameResolved is cleared so the first getResolvedName call expands fName instead of returning
   * the initial resolved name.
   */
  FileBlockMsg(int packed, String fName, int off, int blockLen, int blockCnt, int blockInd, SerialBuffer blockData, PathProvider fileNameResolver) {
    super(25);
    setPackedHeader(packed);
    this.fileName = fName;
    nameResolved = false;
    this.offset = off;
    this.blockData = blockData;
    blockLength = blockLen;
    blockCount = blockCnt;
    blockIndex = blockInd;
    this.fileNameResolver = fileNameResolver;
  }

  /**
   * Rotating left by 16 moves the low half of flags into the high half: flags 4 with command 1
   * gives 0x00040001. Flag bits above bit 15 wrap into the low half and are ORed with the command.
   */
  private static int pack(int flags, int commandBits) {
    return Integer.rotateLeft(flags, SHIFT_16) | (commandBits & LOW_16_MASK);
  }

  /**
   * Appends a label for each mask the command bits intersect, so one value can carry several
   * labels; zero is labelled OK.
   */
  private String describeCommand() {
    StringBuilder b = new StringBuilder();
    b.append(commandBits);
    b.append(' ');
    if (commandBits == 0) {
      b.append("OK ");
    }
    if ((commandBits & 0xCA) != 0) {
      b.append("UPLOAD ");
    }
    if ((commandBits & 0xC8) != 0) {
      b.append("LAST ");
    }
    if ((commandBits & 0xC9) != 0) {
      b.append("NO_MORE ");
    }
    return b.toString();
  }

  /**
   * Field order must match writeDetails exactly: offset, data, block length, block count, block
   * index.
   */
  private void readDetails(SerialBuffer v) throws IOException {
    offset = v.readCount();
    blockData = v.copyBuffer();
    blockLength = v.readCount();
    blockCount = v.readCount();
    blockIndex = v.readCount();
  }

  /**
   * Short form leaves block length, count and index at their previous values and marks the new
   * name for expansion.
   */
  private void readShortForm(SerialBuffer v) throws IOException {
    fileName = v.readString();
    offset = v.readCount();
    blockData = v.copyBuffer();
    nameResolved = false;
  }

  private String describeFlags() {
    StringBuilder b = new StringBuilder();
    b.append(flags);
    b.append(' ');
    if ((flags & FLAG_PACKAGE) != 0) {
      b.append("PACKAGE ");
    }
    if ((flags & FLAG_TMP) != 0) {
      b.append("TMP ");
    }
    return b.toString();
  }

  private static int low16(int x) {
    return x & LOW_16_MASK;
  }

  /**
   * Rotating right and masking recovers the upper half: 0x00040001 gives 4. For flags below
   * 0x10000, pack and setPackedHeader reverse each other.
   */
  private static int high16(int x) {
    return Integer.rotateRight(x, SHIFT_16) & LOW_16_MASK;
  }

  private void writeDetails(SerialBuffer v) throws IOException {
    v.writeCount(offset);
    v.writeBufferCopy(blockData);
    v.writeCount(blockLength);
    v.writeCount(blockCount);
    v.writeCount(blockIndex);
  }

  private void writeShortForm(SerialBuffer v) throws IOException {
    v.writeString(fileName);
    v.writeCount(offset);
    v.writeBufferCopy(blockData);
  }

  public SerialBuffer getBlockData() {
    return blockData;
  }

  public int getCommandBits() {
    return commandBits;
  }

  public int getOffset() {
    return offset;
  }

  /**
   * Size of the data actually carried, 0 when no buffer is set; blockLength is a separate value
   * taken from the message fields.
   */
  public int getBlockSize() {
    if (blockData == null) {
      return 0;
    }
    return blockData.getLimit();
  }

  public int getBlockLength() {
    return blockLength;
  }

  public String getFileName() {
    return fileName;
  }

  public int getBlockCount() {
    return blockCount;
  }

  public int getFlags() {
    return flags;
  }

  public int getOffsetValue() {
    return offset;
  }

  /**
   * Expands tokens on the first call and caches the result; a null expansion is returned but
   * retried on the next call.
   */
  public String getResolvedName() {
    if(!this.nameResolved) {
      this.resolvedName = fileNameResolver.expandPathTokens(fileName);
      if (resolvedName != null) {
        nameResolved = true;
      }
    }
    return this.resolvedName;
  }

  public int getPackedHeader() {
    return pack(flags, commandBits);
  }

  public String getTempFileName() {
    return getResolvedName() + TEMP_FILE_SUFFIX;
  }

  public int getBlockIndex() {
    return blockIndex;
  }

  public boolean isStreamed() {
    return (flags & FLAG_STREAMED) != 0;
  }

  public void setBlockData(SerialBuffer blockData) {
    this.blockData = blockData;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setOffsetAlt(int offset) {
    this.offset = offset;
  }

  @Override
  protected boolean readBody(SerialBuffer payload) throws IOException {
    int packed = payload.readCount();
    setPackedHeader(packed);

    if (isStreamed()) {
      readDetails(payload);
    } else {
      readShortForm(payload);
    }
    return true;
  }

  /**
   * A null name clears the cache flag so the next getResolvedName expands fileName again.
   */
  public void setResolvedName(String fileName) {
    this.resolvedName = fileName;
    if (Optional.fromNullable(fileName).isPresent()) {
      nameResolved = true;
    } else {
      nameResolved = false;
    }
  }

  public final void setPackedHeader(int packed) {
    commandBits = low16(packed);
    flags = high16(packed);
  }

  @Override
  protected boolean writeBody(SerialBuffer payload) throws IOException {
    payload.writeCount(pack(flags, commandBits));
    if (isStreamed()) {
      writeDetails(payload);
    } else {
      writeShortForm(payload);
    }
    return true;
  }

  @Override
  public String toString() {
    return "CommFileBlockMsg req:" + isRequest() + " fName:" + fileName + " off:" + offset + " blkSz:" + blockData.getLimit() + " flg:" + describeFlags() + " cmd:" + describeCommand();
  }

  /**
   * Leaves flags and command at zero and nameResolved true, so getResolvedName returns the initial
   * resolvedName without expanding until a short-form body is read.
   */
  @Inject
  public FileBlockMsg(PathProvider fileNameResolver) {
    super(25);
    this.fileNameResolver = fileNameResolver;
  }
}
