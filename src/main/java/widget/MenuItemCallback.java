/*
 * Callback pair that receives the menu builder and the item when an item is hovered or selected.
 */
package widget;

import android.view.MenuItem;
import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuItemCallback {
    void onMenuItemHovered(MenuBuilder menuBuilder, MenuItem menuItem);

    void onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem);
}
