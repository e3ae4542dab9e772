/*
 * Null-safe Boolean checks through Kotlin's Intrinsics.areEqual: a null argument makes both isTrue
 * and isFalse return false.
 */
package booleans;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanHelper {
  public static boolean isFalse(Boolean bool) {
    return Intrinsics.areEqual(bool, Boolean.FALSE);
  }

  public static boolean isTrue(Boolean bool) {
    return Intrinsics.areEqual(bool, Boolean.TRUE);
  }
}
