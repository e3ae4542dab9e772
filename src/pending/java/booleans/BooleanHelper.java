package booleans;

import app.collections.EqualityChecks;

/**
 * Tests a Boolean by equality with a boxed constant, never by unboxing it.
 */
public final class BooleanHelper {
  public static boolean isFalse(Boolean bool) {
    return EqualityChecks.isEqual(bool, Boolean.FALSE);
  }

  public static boolean isTrue(Boolean bool) {
    return EqualityChecks.isEqual(bool, Boolean.TRUE);
  }
}
