package support;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

/**
 * The support contact that the server configures for the device (written from its callers, the
 * support pane's view model and the secure content library's support cursor): the company's name,
 * telephone number, e-mail address and the path of its logo, read from the agent's
 * {@code SupportInfo} settings section (the section that agent upgrades carry over). A value the
 * server did not send reads as null.
 */
public class SupportInfo {
    static final String SECTION = "SupportInfo";
    static final SettingsKey COMPANY_NAME = SettingsKey.forSectionAndKey(SECTION, "CompanyName");
    static final SettingsKey COMPANY_PHONE = SettingsKey.forSectionAndKey(SECTION, "CompanyTelephoneNumber");
    static final SettingsKey COMPANY_EMAIL = SettingsKey.forSectionAndKey(SECTION, "CompanyEmail");
    static final SettingsKey COMPANY_ICON_PATH = SettingsKey.forSectionAndKey(SECTION, "CompanyIconPath");

    private final SettingsStorage settings;

    @Inject
    public SupportInfo(final SettingsStorage settings) {
        this.settings = settings;
    }

    public String getCompanyName() {
        return read(COMPANY_NAME);
    }

    public String getCompanyPhone() {
        return read(COMPANY_PHONE);
    }

    public String getCompanyEmail() {
        return read(COMPANY_EMAIL);
    }

    public String getCompanyIconPath() {
        return read(COMPANY_ICON_PATH);
    }

    private String read(final SettingsKey key) {
        final String value = settings.getValue(key).asString().orNull();
        return value == null || value.isEmpty() ? null : value;
    }
}
