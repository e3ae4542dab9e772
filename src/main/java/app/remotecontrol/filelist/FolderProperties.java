/*
 * Builds the properties record of one file or folder. The basic fields come from a
 * FileSystemObject, plus counts of direct child folders and files. write() emits them in a fixed
 * layout whose field order differs from FileSystemObject.write.
 */
package app.remotecontrol.filelist;

import app.serial.SerialBuffer;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public final class FolderProperties {
  private static final short FILE_ATTRIBUTE_ARCHIVE = 0x20;

  private String name;
  private long size;
  private long lastModified;
  private int attributes;
  private int subDirectoriesCount;
  private int subFilesCount;
  private final FileFilter enumeratorFilter = new ChildCounter();

  private FolderProperties() {
  }

  /**
   * The exists check throws a plain IOException naming the path, before FileSystemObject.of could
   * throw FileNotFoundException. Attributes are computed again here rather than read from the
   * snapshot.
   */
  public static FolderProperties fromFile(File file) throws IOException {
    if (!file.exists()) {
      throw new IOException("File not found. path = " + file.getPath());
    }

    FolderProperties dirProps = new FolderProperties();

    FileSystemObject fileSystemObject = FileSystemObject.of(file);
    dirProps.name = fileSystemObject.getName();
    dirProps.size = fileSystemObject.getSize();
    dirProps.attributes = fileSystemObject.computeAttributes();
    dirProps.lastModified = fileSystemObject.getLastModified();
    dirProps.countChildren(file);

    return dirProps;
  }

  public static FolderProperties fromPath(String path) throws IOException {
    File file = new File(path);
    return fromFile(file);
  }

  /**
   * Counting works through the filter's side effects: listFiles calls ChildCounter.accept once per
   * direct child, and the returned array is discarded. Resetting first keeps each call's counts
   * separate. For a plain file listFiles calls nothing, so both counts stay 0.
   */
  private void countChildren(File file) {
    subFilesCount = 0;
    subDirectoriesCount = 0;
    file.listFiles(enumeratorFilter);
  }

  public void write(SerialBuffer sb) throws IOException {
    // The record holds two MAX_PATH-wide string fields: the name first, then an empty second
    // field.
    sb.writeFixedString(name, FileSystemObject.getMaxPathLength());
    sb.writeFixedString("", FileSystemObject.getMaxPathLength());
    sb.writeCount((int) (size >> 32));
    sb.writeCount((int) size);
    sb.writeLong(0);                                // tCreated
    sb.writeLong(lastModified);                     // tModified
    sb.writeLong(0);                                // tAccessed
    sb.writeCount(attributes);
    sb.writeCount(subDirectoriesCount);
    sb.writeCount(subFilesCount);
    sb.writeCount(0);
  }

  @Override
  public String toString() {
    return "FileSystemObjectProperties"
        + "{attributes=" + attributes
        + ", name='" + name + '\''
        + ", size=" + size
        + ", lastModifiedTime=" + lastModified
        + ", subDirectoriesCount=" + subDirectoriesCount
        + ", subFilesCount=" + subFilesCount
        + ", enumeratorFilter=" + enumeratorFilter + '}';
  }

  /**
   * An inner, non-static class, so it can update the enclosing instance's counters. Accepting
   * every child is what makes each one counted.
   */
  private class ChildCounter implements FileFilter {
    @Override
    public boolean accept(File file) {
      if (file.isDirectory()) {
        subDirectoriesCount++;
      }
      else {
        subFilesCount++;
      }
      return true;
    }
  }
}
