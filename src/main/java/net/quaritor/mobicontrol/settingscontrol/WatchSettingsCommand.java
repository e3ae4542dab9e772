/*
 * Script command that turns change watching for the device's settings on or off. The first
 * argument, "on" or "off" in any letter case, picks the action. For each settings type reported by
 * SecureSettingsManager, "on" registers that type's observer from SettingsObserverProvider on the
 * URI from SettingsTypeUriConverter, and "off" unregisters the observer. Registering and
 * unregistering both go through the Context's ContentResolver.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import app.codec.UriParts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watch or unwatch system user settings.
 */
public class WatchSettingsCommand implements CommandRunner {
    public static final String NAME = "watchsettings";
    public static final String ON_ARGUMENT = "on";
    public static final String OFF_ARGUMENT = "off";
    private static final Logger LOGGER = LoggerFactory.getLogger(WatchSettingsCommand.class);

    private final Context context;
    private final SettingsObserverProvider observerProvider;
    private final SecureSettingsManager secureSettingsManager;
    private final SettingsTypeUriConverter settingsTypeUriConverter;

    /**
     * Constructor.
     *
     * @param context                 {@link Context}
     * @param observerProvider        Provider of the settings observers to be used.
     * @param secureSettingsManager   {@link SecureSettingsManager}
     * @param settingsTypeUriConverter {@link SettingsTypeUriConverter}
     */
    @Inject
    public WatchSettingsCommand(Context context,
                                SettingsObserverProvider observerProvider,
                                SecureSettingsManager secureSettingsManager,
                                SettingsTypeUriConverter settingsTypeUriConverter) {
        this.context = context;
        this.observerProvider = observerProvider;
        this.secureSettingsManager = secureSettingsManager;
        this.settingsTypeUriConverter = settingsTypeUriConverter;
    }

    /**
     * The UriParts value is turned into text and parsed as an android Uri. The true flag makes the
     * observer also fire for changes under descendant URIs of that settings URI.
     */
    private void registerObserver(UriParts settingsUri, SettingsObserver observer) {
        LOGGER.debug("observer registered for System Settings");
        context.getContentResolver().registerContentObserver(Uri.parse(settingsUri.toString()), true, observer);
    }

    /**
     * ContentResolver matches by observer instance, so this only detaches an observer if the
     * provider returns the same object it gave at registration.
     */
    private void unregisterObserver(ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Only arguments[0] is read and extra arguments are ignored. For example, ["ON", "x"]
     * registers one observer per settings type and returns OK. A null or empty array, or a word
     * such as "toggle", returns FAILED without touching any observer.
     */
    @Override
    public ScriptResult execute(final String[] arguments) {
        if (arguments == null || arguments.length == 0) {
            LOGGER.debug("not enough parameters, expecting {} or {}", ON_ARGUMENT, OFF_ARGUMENT);
            return ScriptResult.FAILED;
        }

        if (ON_ARGUMENT.equalsIgnoreCase(arguments[0])) {
            // Nothing here stops "on" twice from registering the same observer again.
            for (SettingsType settingsType : secureSettingsManager.getSettingsTypes()) {
                registerObserver(settingsTypeUriConverter.getUriForSettingsType(settingsType), observerProvider.getSettingsObserver(settingsType));
            }
        } else if (OFF_ARGUMENT.equalsIgnoreCase(arguments[0])) {
            for (SettingsType settingsType : secureSettingsManager.getSettingsTypes()) {
                unregisterObserver(observerProvider.getSettingsObserver(settingsType));
            }
        } else {
            LOGGER.debug("unknown parameter, expecting '{}' or '{}'", ON_ARGUMENT, OFF_ARGUMENT);
            return ScriptResult.FAILED;
        }
        return ScriptResult.OK;  //Register or unregister Observer with Settings change.
    }
}
