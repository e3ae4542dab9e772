package app.remotecontrol.filelist;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

class WildcardFilter implements FileFilter {
  private static final String ALL_NAMES = "*.*";
  private final Pattern pattern;
  private boolean directoriesOnly;

  public WildcardFilter(String wildcard) {
    this.pattern = Pattern.compile(toRegex(wildcard));
    this.directoriesOnly = false;
  }

  /**
   * "*.*" is every name, with or without a dot (FileSystemObject counts subfolders with it).
   * Elsewhere a dot is literal: in a replaceAll replacement, a backslash escapes the next
   * character, so "\\\\." is needed to put back an escaped "\.". "*.txt" thus becomes ".*\.txt".
   */
  private static String toRegex(String wildcard) {
    if (ALL_NAMES.equals(wildcard)) {
      return ".*";
    }
    StringBuilder s = new StringBuilder(wildcard.length());
    wildcard = wildcard.replaceAll("\\.", "\\\\.");
    wildcard = wildcard.replaceAll("\\?", ".");
    wildcard = wildcard.replaceAll("\\*", ".*");
    s.append(wildcard);
    return s.toString();
  }

  public WildcardFilter setDirectoriesOnly(boolean directoriesOnly) {
    this.directoriesOnly = directoriesOnly;
    return this;
  }

  @Override
  public boolean accept(File pathname) {
    // Files are rejected before the pattern is tried. matches() tests the whole name, not a
    // substring.
    if (directoriesOnly && !pathname.isDirectory()) {
      return false;
    }
    return pattern.matcher(pathname.getName()).matches();
  }

  @Override
  public String toString() {
    return String.format("[pattern = %s, isDirectoriesOnly = %s]", pattern, directoriesOnly);
  }
}
