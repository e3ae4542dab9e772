/*
 * Gives out one SettingsObserver per settings table, built lazily on the first request with the
 * URI from the converter. Each observer loads its baseline snapshot when it is created, so the
 * first change it reports is measured against the table as it stood then.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.Context;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

/**
 * Provides solution for getting a settings observer from possible options.
 */
public class SettingsObserverProvider {

    private final SettingsTypeUriConverter settingsTypeUriConverter;
    private final Context                  context;
    private final MessageBus               messageBus;
    private       SettingsObserver         globalSettingsObserver;
    private       SettingsObserver         secureSettingsObserver;
    private       SettingsObserver         systemSettingsObserver;

    @Inject
    public SettingsObserverProvider(final SettingsTypeUriConverter settingsTypeUriConverter, final Context context, final MessageBus messageBus) {
        this.settingsTypeUriConverter = settingsTypeUriConverter;
        this.context = context;
        this.messageBus = messageBus;
    }

    private SettingsObserver getGlobalSettingsObserver() {
        // Null means the observer is not built yet. Once set, the field is never cleared, so the
        // baseline is loaded only once per table.
        if (globalSettingsObserver == null) {
            globalSettingsObserver = new SettingsObserver(context.getContentResolver(), messageBus, settingsTypeUriConverter.getUriForSettingsType(SettingsType.GLOBAL));
            globalSettingsObserver.loadLastConfig();
        }
        return globalSettingsObserver;
    }

    private SettingsObserver getSecureSettingsObserver() {
        if (secureSettingsObserver == null) {
            secureSettingsObserver = new SettingsObserver(context.getContentResolver(), messageBus, settingsTypeUriConverter.getUriForSettingsType(SettingsType.SECURE));
            secureSettingsObserver.loadLastConfig();
        }
        return secureSettingsObserver;
    }

    private SettingsObserver getSystemSettingsObserver() {
        if (systemSettingsObserver == null) {
            systemSettingsObserver = new SettingsObserver(context.getContentResolver(), messageBus, settingsTypeUriConverter.getUriForSettingsType(SettingsType.SYSTEM));
            systemSettingsObserver.loadLastConfig();
        }
        return systemSettingsObserver;
    }

    /**
     * For example, calling getSettingsObserver(SECURE) twice returns the same observer, and the
     * Secure table is queried for the baseline only once.
     */
    public SettingsObserver getSettingsObserver(SettingsType settingsType) {
        switch (settingsType) {
            case SYSTEM:
                return this.getSystemSettingsObserver();
            case SECURE:
                return this.getSecureSettingsObserver();
            case GLOBAL:
                return this.getGlobalSettingsObserver();
            case DEFAULT:
            // DEFAULT has no table of its own here and yields null, as does any other type, so
            // callers must check the result before registering it.
            default:
                return null;
        }
    }
}
