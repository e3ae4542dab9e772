/*
 * Returns value unless it is null, otherwise defaultValue, which must itself be non-null or a
 * NullPointerException is thrown.
 */
package defaults;

import java.util.Objects;

public final class NullDefaults {

  public static Object firstNonNull(Object value, Object defaultValue) {
    return value != null ? value : Objects.requireNonNull(defaultValue, "defaultObj");
  }

}
