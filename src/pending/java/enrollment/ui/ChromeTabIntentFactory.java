/*
 * Builds the custom-tab intent used to open authentication pages. It applies the toolbar and
 * navigation-bar colour, the start and exit animations, the close icon and URL-bar hiding, then
 * adds launch flags and lets CustomTabsHelper prepare the inner intent. TallaZoAuthLauncher calls
 * it each time a URI is opened in a custom tab.
 */
package enrollment.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;

import app.provisioning.navigation.AttrIds;
import app.provisioning.navigation.ColorIds;
import app.provisioning.navigation.DrawableIds;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import customtabs.CustomTabsHelper;

public class ChromeTabIntentFactory {

    /**
     * Package-level and final; it builds a new intent on each call and decodes the close-icon
     * bitmap each time.
     */
    final CustomTabsIntent createChromeTabIntent(final Activity activity) {

        // Decodes the drawable into a Bitmap because setCloseButtonIcon takes a bitmap, not a
        // resource id.
        final Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.customTabIcon);
        // Toolbar and navigation bar share one colour resource; the exit animations use the
        // platform slide-in-left and slide-out-right.
        final CustomTabsIntent customTabIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ContextCompat.getColor(activity, ColorIds.customTabColor))
                        .setNavigationBarColor(ContextCompat.getColor(activity, ColorIds.customTabColor))
                        .build())
                .setStartAnimations(activity, AttrIds.enterAnimation, AttrIds.exitAnimation)
                .setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .setUrlBarHidingEnabled(true)
                .setCloseButtonIcon(bitmap)
                .build();
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it, and CLEAR_TOP
        // clears the activities above an existing copy of the target.
        customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK starts the tab in its own task.
        customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Runs after the flags are added so the helper sees the final intent before it is
        // returned.
        CustomTabsHelper.prepareIntent(activity, customTabIntent.intent);
        return customTabIntent;
    }
}
