package app.util;

public final class StringUtils {
  private StringUtils() {}

  // True for null or an empty string
  public static boolean isNullOrEmpty(String string) {
    return string == null || string.isEmpty();
  }
}
