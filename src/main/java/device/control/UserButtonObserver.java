/*
 * Content observer that acts on changes it did not cause. It writes the button mode, package,
 * class and app values kept in UserButtonSettings back to the watched URI, using the stored
 * selection string.
 */
package device.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

public class UserButtonObserver extends ContentObserver {
    private final Context context;
    private final Uri uri;
    private final UserButtonSettings settings;

    public UserButtonObserver(Context context, Uri uri, UserButtonSettings settings) {
        // No Handler is passed, so onChange is called directly rather than posted to a looper.
        super(null);
        this.context = context;
        this.uri = uri;
        this.settings = settings;
    }

    @Override
    public void onChange(boolean self) {
        super.onChange(self);

        if (!self) {
            ContentValues values = new ContentValues();
            // Missing values fall back to 0 for the mode and to empty strings for the others.
            values.put(UserButtonSettings.MODE_KEY, settings.getInt(UserButtonSettings.MODE_KEY, 0));
            values.put(UserButtonSettings.PACKAGE_KEY,
                    settings.getPackageName(UserButtonSettings.PACKAGE_KEY, ""));
            values.put(UserButtonSettings.CLASS_KEY,
                    settings.getClassName(UserButtonSettings.CLASS_KEY, ""));
            values.put(UserButtonSettings.APP_KEY, settings.getApp(UserButtonSettings.APP_KEY, ""));

            String queryArg = settings.getSelectArg(UserButtonSettings.SELECT_ARG_KEY, "");
            context.getContentResolver().update(uri, values, queryArg, null);
        }
    }
}
