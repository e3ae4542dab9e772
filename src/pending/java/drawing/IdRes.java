/*
 * Resource ids for the toolbox and draw lock views, in non-final static fields.
 */
package drawing;

public final class IdRes {

  public static int TOOLBOX = R.id.toolbox;
  public static int DRAW_LOCK = R.id.draw_lock;
}
