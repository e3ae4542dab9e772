/*
 * Message type 30 describing one file: name, flag set, attributes, size, two timestamps, a
 * separate lastModified long and an optional trailing string. readBody builds a FileInfo from the
 * wire values and the token-expanded name. writeBody emits the same fields in the same order from
 * the held FileInfo, so fileInfo must be set before writing. The 64-bit length flag switches the
 * size between a long and a count.
 */
package comm.messages;

import com.google.inject.Inject;

import app.serial.SerialBuffer;
import app.settings.SettingsStorage;
import app.storage2.PathProvider;
import app.util2.DateUtils2;
import app.util2.StringUtils;
import net.quaritor.comm.CommMsg;

import java.io.IOException;
import java.util.Set;

public class FileInfoMsg extends CommMsg {
  private Set<FileOpFlags> flags;
  private FileInfo fileInfo;
  private String fileName;
  private long lastModified;
  private String extra;
  private final PathProvider fileNameResolver;
  private final SettingsStorage cryptoSource;

  @Inject
  public FileInfoMsg(PathProvider fileNameResolver, SettingsStorage cryptoSource) {
    super(30);
    extra = "";
    fileName = "";
    this.fileNameResolver = fileNameResolver;
    flags = FileOpFlags.fromInteger(0);
    this.cryptoSource = cryptoSource;
  }

  /**
   * Wire timestamps are in file-time form and are converted by DateUtils2 on read and write.
   */
  private static long readTimestamp(SerialBuffer v) throws IOException {
    return DateUtils2.fromFileTime(v.readLong());
  }

  private boolean has64BitLength() {
    return flags.contains(FileOpFlags.FLAGS_FILE_LENGTH_64_BITS);
  }

  private static void writeTimestamp(long date, SerialBuffer v) {
    v.writeLong(DateUtils2.toFileTime(date));
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void addFlag(FileOpFlags f) {
    if (!flags.contains(f)) {
      flags.add(f);
    }
  }

  public FileInfo getFileInfo() {
    return fileInfo;
  }

  public String getFileName() {
    return fileName;
  }

  /**
   * Not cached: expands fileName through the resolver on every call.
   */
  public String getResolvedName() {
    return fileNameResolver.expandPathTokens(fileName);
    
  }

  public boolean hasFlag(FileOpFlags f) {
    return flags.contains(f);
  }

  /**
   * True only when FLAGS_SET_WFD is absent from the flag set.
   */
  public boolean allowsWfd() {
    return !hasFlag(FileOpFlags.FLAGS_SET_WFD);
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void removeFlag(FileOpFlags f) {
    flags.remove(f);
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setLastModified(long lastModified) {
    this.lastModified = lastModified;
  }

  @SuppressWarnings("ParameterHidesMemberVariable")
  public void setFileInfoFromPath(String fName) {
    fileInfo = FileInfo.fromPath(fName, cryptoSource);
  }

  @Override
  protected boolean readBody(SerialBuffer v) throws IOException {
    fileName = v.readString();
    // A null or empty name rejects the whole message with IOException before any other field is
    // read.
    if (fileName == null || fileName.length() == 0) {
      throw new IOException("wrong fileName:" + fileName);
    }

    flags = FileOpFlags.fromInteger(v.readCount());
    int attr = v.readCount();
    // Flags are read before the size because the 64-bit flag decides whether it is a long or a
    // count.
    long size = has64BitLength() ? v.readLong() : v.readCount();
    long modifiedTime = readTimestamp(v);
    long changeTime = readTimestamp(v);
    // lastModified is always big-endian on the wire; the buffer's byte order is saved and restored
    // around it so the following fields use the original order.
    boolean wrkOrd = v.isLittleEndian();
    v.setLittleEndian(false);
    lastModified = v.readLong();
    v.setLittleEndian(wrkOrd);

    // The FileInfo holds the resolved path, not the raw name from the wire.
    fileInfo = new FileInfo(getResolvedName(), attr, size, modifiedTime, changeTime);
    // The trailing string is optional; with no bytes left, extra is set empty.
    extra = v.remaining() > 0 ? v.readString() : "";
    return true;
  }

  @Override
  protected boolean writeBody(SerialBuffer v) throws IOException {
    v.writeString(fileName);
    v.writeCount(FileOpFlags.toInt(flags));
    v.writeCount(fileInfo.getAttributes());
    if (has64BitLength()) {
      v.writeLong(fileInfo.getSize());
    } else {
      // Without the 64-bit flag the size is cast to int, so sizes beyond int range lose their high
      // bits.
      v.writeCount((int)fileInfo.getSize());
    }
    writeTimestamp(fileInfo.getModifiedTime(), v);
    writeTimestamp(fileInfo.getChangeTime(), v);
    boolean wrkOrd = v.isLittleEndian();
    v.setLittleEndian(false);
    v.writeLong(lastModified);
    v.setLittleEndian(wrkOrd);
    // extra is written only when non-empty, matching readBody, which reads it only if bytes
    // remain.
    if (!StringUtils.isNullOrEmpty(extra)) {
      v.writeString(extra);
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder buff = new StringBuilder(45);
    buff.append("CommFileInfoMsg{");
    buff.append("flags=");
    for (FileOpFlags f : flags) {
      buff.append(f);
      buff.append(", ");
    }
    buff.append(", fileName='");
    buff.append(fileName);
    buff.append(", fileInfo=");
    buff.append(fileInfo);
    return buff.toString();
  }

  FileInfoMsg(String path, int fileFlags, FileInfo info, PathProvider fileNameResolver, SettingsStorage cryptoSource) {
    super(30);
    fileName = path;
    flags = FileOpFlags.fromInteger(fileFlags);
    fileInfo = info;
    this.fileNameResolver = fileNameResolver;
    this.cryptoSource = cryptoSource;
  }
}
