/*
 * Declares what a window-level toolbar exposes: menu installation with a presenter callback,
 * overflow and action-view state queries, icon and logo checks, a navigation icon by resource id,
 * and title and window callback setters.
 */
package widget;

import android.view.Menu;
import android.view.Window;

import androidx.appcompat.view.menu.MenuPresenter;

public interface WindowToolbar {
    boolean canShowOverflowMenu();

    boolean hasExpandedActionView();

    boolean hasIcon();

    void setMenu(Menu menu, MenuPresenter.Callback callback);

    boolean hasLogo();

    void collapseActionView();

    boolean isOverflowMenuShowing();

    void setNavigationIcon(int resId);

    void dismissPopupMenus();

    void setWindowCallback(Window.Callback callback);

    void setWindowTitle(CharSequence charSequence);
}
