/*
 * Lists the password quality and complexity levels. Each entry pairs a settings-side number, a
 * DevicePolicyManager value and a string key used for display. NUMERIC's settings number is 2, the
 * same value the shared-device processor writes as its numeric quality. toDisplayString combines
 * an entry with a password length through a StringRetriever to build the text shown in the
 * password-policy dialog.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import strings.StringRetriever;
import strings.StringKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains different levels of password quality.
 * <p/>
 * The passwordQuality and complexity properties are defined in DevicePolicyManager class
 */
public enum DefaultPasswordQuality implements PasswordQuality {
    // @formatter:off
    UNSPECIFIED    (-1, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED,                 StringKey.PASSWORD_QUALITY_UNSPECIFIED),

    /**
     * Settings numbers are not unique: several entries share 0 or 6, so only systemQuality tells
     * those entries apart.
     */
    PATTERN         (3, DevicePolicyManager.PASSWORD_QUALITY_SOMETHING,                   StringKey.PASSWORD_QUALITY_SOMETHING),
    NUMERIC         (2, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC,                     StringKey.PASSWORD_QUALITY_NUMERIC),
    ALPHABETIC      (1, DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC,                  StringKey.PASSWORD_QUALITY_ALPHABETIC),
    ALPHANUMERIC    (0, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC,                StringKey.PASSWORD_QUALITY_ALPHANUMERIC),
    /**
     * COMPLEX shares settings quality 0 and the ALPHANUMERIC display key with ALPHANUMERIC, so its
     * label reads the same.
     */
    COMPLEX         (0, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX,                     StringKey.PASSWORD_QUALITY_ALPHANUMERIC),
    /**
     * SMARTCARD gives its system value as a literal rather than a DevicePolicyManager constant.
     */
    SMARTCARD       (4, 458752,                                                           StringKey.PASSWORD_QUALITY_SMARTCARD),
    BIOMETRIC       (5, DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK,              StringKey.PASSWORD_QUALITY_BIOMETRIC),

    /**
     * All four complexity entries share settings quality 6, and their system values come from the
     * PASSWORD_COMPLEXITY constants rather than the PASSWORD_QUALITY ones.
     */
    COMPLEXITY_NONE  (6, DevicePolicyManager.PASSWORD_COMPLEXITY_NONE,                    StringKey.PASSWORD_COMPLEXITY_NONE),
    COMPLEXITY_LOW   (6, DevicePolicyManager.PASSWORD_COMPLEXITY_LOW,                     StringKey.PASSWORD_COMPLEXITY_LOW),
    COMPLEXITY_MEDIUM(6, DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM,                  StringKey.PASSWORD_COMPLEXITY_MEDIUM),
    COMPLEXITY_HIGH  (6, DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH,                    StringKey.PASSWORD_COMPLEXITY_HIGH);
    // @formatter:on

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPasswordQuality.class);

    private final int settingsQuality;
    private final int systemQuality;
    private final StringKey systemString;

    DefaultPasswordQuality(int settingsQuality, int systemQuality, StringKey systemString) {
        this.settingsQuality = settingsQuality;
        this.systemQuality = systemQuality;
        this.systemString = systemString;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public int getSettingsQuality() {
        return settingsQuality;
    }

    @Override
    public int getSystemQuality() {
        return systemQuality;
    }

    /**
     * Returns a display name of this {@link PasswordQuality}.
     *
     * @param stringRetriever to retrieve properties.
     * @param passLength      the password length
     * @return the display name
     */
    @Override
    public String toDisplayString(StringRetriever stringRetriever, int passLength) {
        String name = stringRetriever.get(systemString);
        // There are three display forms. PATTERN and the LOW, MEDIUM and HIGH complexities return
        // the bare name. BIOMETRIC returns only the type phrase. Every other entry,
        // COMPLEXITY_NONE included, puts a length phrase first. For NUMERIC with passLength 4, the
        // result is the length text formatted with 4, followed by the type text formatted with the
        // numeric name.
        if (this == PATTERN || this == COMPLEXITY_LOW || this == COMPLEXITY_MEDIUM || this == COMPLEXITY_HIGH) {
            return name;
        }
        if (this == BIOMETRIC) {
            return stringRetriever.format(StringKey.PASSWORDPOLICY_DIALOG_CONTENT_TYPE, name);
        } else {
            return stringRetriever.format(StringKey.PASSWORDPOLICY_DIALOG_CONTENT_LENGTH, passLength)
                    + stringRetriever.format(StringKey.PASSWORDPOLICY_DIALOG_CONTENT_TYPE, name);
        }
    }

    /**
     * Prints both numbers, so COMPLEX and ALPHANUMERIC can be told apart in logs by systemQuality.
     */
    @Override
    public String toString() {
        // @formatter:off
        return "PasswordQuality{" +
            "name=" + name() +
            ", settingsQuality=" + settingsQuality +
            ", systemQuality=" + systemQuality +
            '}';
        // @formatter:on
    }
}
