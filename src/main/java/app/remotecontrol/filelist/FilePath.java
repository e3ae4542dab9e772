/*
 * Splits a path string into name and parent on the platform separator, and normalizes raw paths to
 * one leading separator with no trailing one. ZipCompressionTask uses the parent of the archive
 * path to ask how much space is free there.
 */
package app.remotecontrol.filelist;

import app.util2.StringUtils;

import java.io.File;
import java.security.InvalidParameterException;

final class FilePath {
  private static final String EMPTY = "";
  private static final String BACKSLASH = "\\";
  private static final String DOUBLE_SLASH = "//";

  private final String name;
  private final String parent;

  private FilePath(String name, String parent) {
    this.name = name;
    this.parent = parent;
  }

  private static String withLeadingSeparator(String path) {
    String separatorChar = File.separator;
    if (!path.startsWith(separatorChar)) {
      path = separatorChar + path;
    }
    return path;
  }

  /**
   * With "/" as separator, "/sdcard/a.txt" gives name a.txt and parent /sdcard. "/a" gives name a
   * and an empty parent that becomes "/". "a.txt" has no separator, so index -1 gives name a.txt
   * and parent "/". "/sdcard/" gives an empty name and parent /sdcard.
   */
  public static FilePath of(String path) {
    if ((path == null) || (path.length() == 0)) {
      throw new InvalidParameterException("Invalid path parameter. path = " + path);
    }

    // A path made only of the separator has no name, and the separator itself is kept as the
    // parent.
    if (isSeparator(path)) {
      return new FilePath(EMPTY, path);
    }

    String separatorChar = File.separator;
    int indexOfLastSeparator = path.lastIndexOf(separatorChar);
    String name = path.substring(indexOfLastSeparator + 1, path.length());
    String parent = path.substring(0, Math.max(indexOfLastSeparator, 0));
    if (StringUtils.isNullOrEmpty(parent)) {
      parent = separatorChar;
    }
    return new FilePath(name, parent);
  }

  private static boolean isSeparator(String path) {
    return File.separator.equalsIgnoreCase(path);
  }

  /**
   * Backslashes are replaced first, so mixed input collapses uniformly. For example, C:\dir\
   * becomes C:/dir/, then gains a leading separator, /C:/dir/, and loses the trailing one,
   * /C:/dir.
   */
  public static String normalize(String path) {
    String separatorChar = File.separator;
    path = path.replace(BACKSLASH, separatorChar);
    path = path.replace(DOUBLE_SLASH, separatorChar);

    path = withLeadingSeparator(path);
    path = trimTrailingSeparator(path);

    return path;
  }

  private static String trimTrailingSeparator(String path) {
    // The length check keeps the root "/" from being trimmed to an empty string.
    if (path.endsWith(File.separator) && (path.length() > 1)) { // NOSONAR
      return path.substring(0, path.length()-1);
    }
    return path;
  }

  public String getName() {
    return name;
  }

  public String getParent() {
    return parent;
  }
}
