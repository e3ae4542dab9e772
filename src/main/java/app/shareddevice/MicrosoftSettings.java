/*
 * Settings section for Microsoft SSO, built on ReportSettings with section name SSO_MICROSOFT and
 * exposing one boolean QrCodeEnabled flag read from that same section.
 */
package app.shareddevice;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public final class MicrosoftSettings extends ReportSettings {

    public static final String SECTION_NAME = "SSO_MICROSOFT";
    private final SettingsKey qrCodeKey;
    public static final MicrosoftSettings.Companion Companion;

    public final boolean isQrCodeEnabled() {
        SettingsStorage storage = this.storage;

        // Reads SSO_MICROSOFT/QrCodeEnabled as a boolean, falling back to false when no boolean
        // value is available.
        Object value = storage.getValue(qrCodeKey).asBoolean().or(false);
        return ((Boolean) value).booleanValue();
    }

    @Inject
    public MicrosoftSettings(SettingsStorage storage) {
        super(SECTION_NAME, storage);
        this.qrCodeKey = SettingsKey.of(SECTION_NAME, "QrCodeEnabled");
    }

    static {
        Companion = new MicrosoftSettings.Companion();
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
