/*
 * Snapshots one file or directory and serializes it as a fixed-size listing record. of() loads the
 * name, the attribute bits, the modification time converted by DateUtils2.toFileTime and, for
 * non-directories, the length; it throws FileNotFoundException if the file is missing. write()
 * emits these fields in a fixed order with the name padded to MAX_PATH. applyAttributes changes
 * only the read-only state and then recomputes the cached bits.
 */
package app.remotecontrol.filelist;

import app.serial.SerialBuffer;
import app.util2.DateUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FileSystemObject {
  /**
   * Matches every name, so hasChildren counts any subdirectory whatever its name.
   */
  private final static String WILDCARD_ALL = "*.*";
  /**
   * Width of the name field, used here in write and in FolderProperties records.
   */
  private final static int MAX_PATH = 260;
  private final static short FILE_ATTRIBUTE_ARCHIVE = 0x20;

  private final File file;

  private String name;
  private long lastModified;
  private long size;
  private int attributes;

  private FileSystemObject(File file) {
    this.file = file;
  }

  public static FileSystemObject of(File file) throws IOException {
    return new FileSystemObject(file).load();
  }

  public static FileSystemObject ofPath(String path) throws IOException {
    return FileSystemObject.of(new File(path));
  }

  public static int getMaxPathLength() {
    return MAX_PATH;
  }

  /**
   * Only subdirectories count, so a folder holding just files returns false. File.listFiles
   * returns null for a non-directory or on an I/O error, which also gives false.
   */
  private static boolean hasChildren(String path) throws FileNotFoundException {
    File dir = new File(path);
    if (!dir.exists()) {
      throw new FileNotFoundException("File '" + path + "' not found");
    }
    File[] fl = dir.listFiles(new WildcardFilter(WILDCARD_ALL).setDirectoriesOnly(true));
    return ((fl != null  && fl.length > 0));
  }

  private static boolean hasFlag(int attributes, int toCheck) {
    return (attributes & toCheck) == toCheck;
  }

  /**
   * The constructor is private and of() always calls load, so every instance already has its
   * fields filled in.
   */
  private FileSystemObject load() throws IOException {
    if (!file.exists()) {
      throw new FileNotFoundException("File '" + file.getPath() + "' not found");
    }
    this.name = file.getName();
    this.attributes = computeAttributes();
    this.lastModified = file.lastModified();
    // File.lastModified returns 0 when the time is unavailable; that 0 is kept as is rather than
    // converted.
    if (this.lastModified != 0) {
      this.lastModified = DateUtils2.toFileTime(lastModified);
    }
    // Directories keep size 0.
    if (!file.isDirectory()) {
      this.size = file.length();
    }
    return this;
  }

  /**
   * file attributes 1 - READ_ONLY 2 - HIDDEN 0x10 - DIRECTORY 0x800000 - Directory has children
   */
  public int computeAttributes() throws FileNotFoundException {
    // Example: a hidden, writable directory with one subfolder gives 2 | 0x10 | 0x800000 =
    // 0x800012.
    int fAttributes = 0;

    if (!file.canWrite()) {
      fAttributes = 1;
    }

    if (file.isHidden()) {
      fAttributes |= 2;
    }

    if (file.isDirectory()) {
      fAttributes |= 0x10;
    }

    // This also runs for plain files, where it gives false. It throws if the path has vanished,
    // for example when applyAttributes recomputes after deletion.
    if (hasChildren(file.getPath())) {
      fAttributes |= 0x800000;
    }
    return fAttributes;
  }

  public long getLastModified() {
    return lastModified;
  }

  public String getName() {
    return name;
  }

  public long getSize() {
    return size;
  }

  public void write(SerialBuffer sb) throws IOException {
    sb.writeCount(attributes);
    sb.writeLong(0);                                // tCreated
    sb.writeLong(0);                                // tAccessed
    sb.writeLong(lastModified);                     // tModified
    // The 64-bit size is split into two 32-bit words. For example, 5 GiB (0x140000000) gives high
    // 1 and low 0x40000000.
    sb.writeCount((int) (size >> 32));              // nFileSizeHigh
    sb.writeCount((int) size);                      // nFileSizeLow
    sb.writeCount(0);                               // reserved0
    sb.writeFixedString(name, MAX_PATH);   // cFileName
  }

  /**
   * Bit 1 asks for read-only. It is set only when the file is writable and cleared only when it is
   * not, so a request matching the current state does nothing and returns true. All other bits in
   * newAttributes are ignored. The cached attributes are recomputed only after a successful
   * change.
   */
  public boolean applyAttributes(int newAttributes) throws FileNotFoundException {
    boolean success = true;
    if (hasFlag(newAttributes, 1) && file.canWrite()) {
      success = file.setReadOnly();
    }
    else if (!hasFlag(newAttributes, 1) && !file.canWrite()) {
      success = file.setWritable(true);
    }

    if (success) {
      attributes = computeAttributes();
    }

    return success;
  }

  @Override
  public String toString() {
    return "FileSystemObject"
        + "{attributes=" + attributes
        + ", name='" + name + '\''
        + ", lastModifiedTime=" + lastModified
        + ", size=" + size + '}';
  }
}
