package app.remotecontrol.filelist;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

class WildcardFilter implements FileFilter {
  private final Pattern pattern;
  private boolean directoriesOnly;

  public WildcardFilter(String wildcard) {
    this.pattern = Pattern.compile(toRegex(wildcard));
    this.directoriesOnly = false;
  }

  /**
   * In a replaceAll replacement, a backslash escapes the next character, so "\\." puts back a
   * plain "." that still matches any character. "*.*" thus becomes ".*..*", which matches any name
   * of at least one character.
   */
  private static String toRegex(String wildcard) {
    StringBuilder s = new StringBuilder(wildcard.length());
    wildcard = wildcard.replaceAll("\\.", "\\.");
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
