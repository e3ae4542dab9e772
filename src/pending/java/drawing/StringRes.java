/*
 * String resource id for the drawing tools label, in a non-final static field.
 */
package drawing;

public final class StringRes {

  public static int DRAWING_TOOLS = R.string.drawing_tools;
}
