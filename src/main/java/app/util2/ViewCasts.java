package app.util2;

import net.quaritor.mobicontrol.MobiControlRuntimeException;

public class ViewCasts {
  /**
   * Cast an object to (generic T) type. Throws a runtime exception
   * if the object cannot be cast to (generic T) type.
   */
  public static <S, T extends S> T castTo(S obj, final Class<T> type) {

    // Fail early.
    if (!(type.isInstance(obj))) {
      // Throws an exception naming both classes instead of a plain ClassCastException.
      throw new MobiControlRuntimeException(String.format("Fatal: Cannot cast %s to %s: ", obj == null ? null : obj.getClass(), type));
    }

    return type.cast(obj);
  }
}
