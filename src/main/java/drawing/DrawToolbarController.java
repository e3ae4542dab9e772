package drawing;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Toolbar of floating action buttons: adds and removes itself with given window layout parameters,
 * builds a button from a drawable id and exposes its click listener.
 */
public interface DrawToolbarController {

    void addToWindow(WindowManager.LayoutParams viewParams);

    void removeFromWindow(WindowManager.LayoutParams viewParams);

    View.OnClickListener getClickListener();

    FloatingActionButton createFab(Context context, int drawableId);

    FloatingActionButton[] getFabs();
}
