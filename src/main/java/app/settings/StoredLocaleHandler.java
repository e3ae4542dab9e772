package app.settings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Locale;

import locale.SystemLocaleManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.control.SettingsController;

public class StoredLocaleHandler extends SystemLocaleManager {

    private static final Logger LOG = LoggerFactory.getLogger(StoredLocaleHandler.class);

    private final SettingsController storage;

    @Inject
    public StoredLocaleHandler(SettingsController storage) {
        this.storage = storage;
    }

    @Override
    public boolean canChangeLocale() {
        return true;
    }

    @Override
    public boolean setLocale(Locale locale) {
        Optional<String> currentLocale = storage.getCurrentLocale2();
        String newLocale = locale.toString();
        // Writes when no stored locale exists or the stored one differs ignoring case; if it is
        // equal, nothing is written and false is returned.
        if (!currentLocale.isPresent() || !currentLocale.get().equalsIgnoreCase(newLocale)) {
            return storage.setCurrentLocale2(newLocale);
        } else {
            LOG.error("Locale didn't changed");
        }
        return false;
    }
}
