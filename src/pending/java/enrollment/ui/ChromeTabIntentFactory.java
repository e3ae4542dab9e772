package enrollment.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import app.provisioning.navigation.AttrIds;
import app.provisioning.navigation.ColorIds;
import app.provisioning.navigation.DrawableIds;

import u.a_2;
import u.d_2;

import customtabs.CustomTabsHelper;

public class ChromeTabIntentFactory {

    /**
     * Builds a new intent on every call and decodes the icon bitmap from resources each time.
     */
    final d_2 createChromeTabIntent(final Activity activity) {

        final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.customTabIcon);
        final d_2 customTabIntent = new d_2.e_2()
                .j(true)
                .e(new a_2.a_3()
                        .c(ContextCompat.getColor(activity, ColorIds.customTabColor))
                        .b(ContextCompat.getColor(activity, ColorIds.customTabColor))
                        .a())
                .k(activity, AttrIds.enterAnimation, AttrIds.exitAnimation)
                .f(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .l(true)
                .c(bitmap)
                .a();
        // Flags go on the built intent's underlying Intent. NO_HISTORY keeps the tab off the back
        // stack once the user leaves it, and NEW_TASK starts it in a task.
        customTabIntent.a.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabIntent.a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customTabIntent.a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Runs after the flags are added, so it sees the final Intent.
        CustomTabsHelper.prepareIntent(activity, customTabIntent.a);
        return customTabIntent;
    }
}
