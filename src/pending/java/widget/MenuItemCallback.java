package widget;

import android.view.MenuItem;

public interface MenuItemCallback {
    void onMenuItemHovered(androidx.appcompat.view.menu.e_2 menuBuilder, MenuItem menuItem);

    void onMenuItemSelected(androidx.appcompat.view.menu.e_2 menuBuilder, MenuItem menuItem);
}
