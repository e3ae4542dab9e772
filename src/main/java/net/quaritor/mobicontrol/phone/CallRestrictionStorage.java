/*
 * Reads the CallRestriction settings section into CallRestrictionSettings, with one string per
 * direction for calls and SMS.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class CallRestrictionStorage {

    /**
     * Default for any missing key; CallRestrictionSettings treats it as absent, so
     * CallRestrictionManager removes that restriction.
     */
    private static final String NO_POLICY = "";
    private static final String SECTION = "CallRestriction";

    private final static SettingsKey INCOMING_CALL = SettingsKey.of(SECTION, "IncomingCall");
    private final static SettingsKey OUTGOING_CALL = SettingsKey.of(SECTION, "OutgoingCall");
    private final static SettingsKey INCOMING_SMS = SettingsKey.of(SECTION, "IncomingSms");
    private final static SettingsKey OUTGOING_SMS = SettingsKey.of(SECTION, "OutgoingSms");

    private final SettingsStorage storage;

    @Inject
    public CallRestrictionStorage(final SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Each call builds a new snapshot from the current storage. With nothing stored, all four
     * patterns are empty and applying the result clears every restriction.
     */
    public CallRestrictionSettings read() {
        return new CallRestrictionSettings(
                    storage.getValue(INCOMING_CALL).asString().or(NO_POLICY),
                    storage.getValue(OUTGOING_CALL).asString().or(NO_POLICY),
                    storage.getValue(INCOMING_SMS).asString().or(NO_POLICY),
                    storage.getValue(OUTGOING_SMS).asString().or(NO_POLICY));
    }
}
