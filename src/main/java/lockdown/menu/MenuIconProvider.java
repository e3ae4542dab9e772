/*
 * Contract for loading a package's icon as a bitmap, failing with MenuIconException.
 */
package lockdown.menu;

import android.graphics.Bitmap;

public interface MenuIconProvider {
    Bitmap loadIcon(String packageName) throws MenuIconException;
}
