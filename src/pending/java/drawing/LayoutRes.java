/*
 * Layout resource ids for the menu item and toolbox views, in non-final static fields.
 */
package drawing;

public final class LayoutRes {

  public static int VIEW_MENU_ITEM = R.layout.view_menu_item;
  public static int VIEW_TOOLBOX = R.layout.view_toolbox;
}
