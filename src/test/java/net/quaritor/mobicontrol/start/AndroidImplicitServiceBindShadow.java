package net.quaritor.mobicontrol.start;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android before 5 binds a service by its action alone (an implicit intent); from Android 5 an app that targets it
 * must name the service. Robolectric refuses every implicit intent; with this shadow (a test's @Config) it
 * refuses one only when the app's target SDK is 5 or later, as Android does.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class AndroidImplicitServiceBindShadow extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
