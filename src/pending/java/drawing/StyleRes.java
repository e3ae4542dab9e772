/*
 * Style resource id for the drawing floating action button widget style.
 */
package drawing;

public final class StyleRes {

  public static int WIDGET_DRAW_FAB = R.style.Widget_DrawFab;
}
