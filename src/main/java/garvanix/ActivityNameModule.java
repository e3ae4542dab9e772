/*
 * Binds the splash, main and screen-unlock activity classes as named constants of type Class<?
 * extends Activity>, so other code can inject them by key instead of referring to the classes.
 * Each binding takes the binder that getKotlinBinder().bind returns for a TypeLiteral subclass,
 * wraps it in an AnnotatedBinderImpl, adds a Names.named key and binds the class object as an
 * instance.
 */
package garvanix;

import android.app.Activity;

import com.google.inject.name.Named;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.admin.ScreenUnlockActivity;
import net.quaritor.mobicontrol.startup.SplashActivity;
import net.quaritor.mobicontrol.ui.MainActivity;

import binder.AnnotatedBinder;
import binderimpl.AnnotatedBinderImpl;
import app.binding.BindingModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("named-constants")
public final class ActivityNameModule extends BindingModule {

    @Override
    protected void configure() {
        // A TypeLiteral subclass is needed because a plain class literal cannot express the
        // generic type Class<? extends Activity>.
        AnnotatedBinder annotatedBinder = new AnnotatedBinderImpl<Class<? extends Activity>>(getKotlinBinder().bind(new SplashActivityType()));
        Named splashActivity = Names.named("named-splash-activity");
        annotatedBinder.annotatedWith(splashActivity).toInstance(SplashActivity.class);


        AnnotatedBinder mainActivityBinder = new AnnotatedBinderImpl<Class<? extends Activity>>(getKotlinBinder().bind(new MainActivityType()));
        Named mainActivity = Names.named("named-main-activity");
        mainActivityBinder.annotatedWith(mainActivity).toInstance(MainActivity.class);


        AnnotatedBinder screenUnlockActivityBinder = new AnnotatedBinderImpl<Class<? extends Activity>>(getKotlinBinder().bind(new ScreenUnlockActivityType()));
        // This key spells screen_unlock with an underscore, unlike the other two keys, so
        // injection points must use this exact string.
        Named screenunlockActivity = Names.named("named-screen_unlock-activity");
        screenUnlockActivityBinder.annotatedWith(screenunlockActivity).toInstance(ScreenUnlockActivity.class);

    }
}
