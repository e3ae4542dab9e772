/*
 * Contract for storing a bitmap at an absolute path and reporting success.
 */
package lockdown.menu;

import android.graphics.Bitmap;

public interface IconSaver {
    boolean saveIcon(String iconAbsolutePath, Bitmap icon);
}
