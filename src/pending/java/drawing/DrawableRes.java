/*
 * Drawable resource ids for the delete and save icons, in non-final static fields.
 */
package drawing;

public final class DrawableRes {

  public static int DELETE = R.drawable.delete;
  public static int SAVE = R.drawable.save;
}
