package sms;

import com.google.inject.Inject;

import app.settings.SettingsStorage;

import java.util.HashSet;
import java.util.Set;

/**
 * The senders whose SMS commands the agent runs (written from its caller,
 * {@code app.script.SmsCommandProcessor}): the values of the settings section {@code SmsSenders}
 * (a name chosen here; the first commit names none). An empty set lets any sender through.
 */
public class SmsSenderStorage {
    static final String SECTION = "SmsSenders";

    private final SettingsStorage storage;

    @Inject
    public SmsSenderStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    public Set<String> getAllowedSenders() {
        return new HashSet<>(storage.getSection(SECTION).getStringValues().values());
    }
}
