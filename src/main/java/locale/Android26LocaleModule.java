/*
 * Applies from VERSION_CODES.O onward. It overrides only bindLocaleServices, so it swaps in
 * ThrowingLocaleSetter and ServiceActivityManagerProvider. The inherited configure still registers
 * the locale list command.
 */
package locale;

import android.os.Build.VERSION_CODES;

import com.google.inject.Singleton;

import app.modules.ModuleMarker;
import app.modules.ModuleId;
import app.modules.VersionRange;

@ModuleMarker
@VersionRange(min = VERSION_CODES.O)
@ModuleId("locale")
public class Android26LocaleModule extends LocaleModule {

    @Override
    public void bindLocaleServices() {
        bind(LocaleManager.class).to(ThrowingLocaleSetter.class).in(Singleton.class);
        bind(ActivityManagerProvider.class).to(ServiceActivityManagerProvider.class);
    }
}
