/*
 * TypeLiteral key type for Class<? extends Activity>, used for the screen-unlock activity.
 */
package garvanix;

import android.app.Activity;

import com.google.inject.TypeLiteral;

public final class ScreenUnlockActivityType extends TypeLiteral<Class<? extends Activity>> {
}
