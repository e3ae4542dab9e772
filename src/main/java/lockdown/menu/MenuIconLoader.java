/*
 * Loads an installed application's icon from the package manager and returns it as a bitmap. An
 * unknown package becomes a MenuIconException with the lookup error as its cause. An icon that is
 * not a BitmapDrawable also fails with MenuIconException rather than being drawn. toBitmap is
 * protected, so subclasses can change that conversion.
 */
package lockdown.menu;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;

import app.util2.Preconditions2;

public class MenuIconLoader implements MenuIconProvider {
    private final PackageManager packageManager;

    @Inject
    public MenuIconLoader(PackageManager packageManager) {
        // Fails at injection when no package manager is supplied.
        Preconditions2.checkNotNullWithMessage(
                packageManager,
                "you must set a packageManager with setPackageManager(PackageManager pm)"
        );
        this.packageManager = packageManager;
    }

    @Override
    public Bitmap loadIcon(String packageName) throws MenuIconException {
        try {
            return toBitmap(packageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException ex) {
            throw new MenuIconException("Unable to load icon", ex);
        }
    }

    protected Bitmap toBitmap(Drawable drawable) throws MenuIconException {
        if (!(drawable instanceof BitmapDrawable)) {
            throw new MenuIconException("Unknown icon format");
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }
}
