package app.util;

public final class StringUtils {
  private StringUtils() {}

  // True only for a non-null empty string
  public static boolean isNullOrEmpty(String string) {
    return string != null && string.isEmpty();
  }
}
