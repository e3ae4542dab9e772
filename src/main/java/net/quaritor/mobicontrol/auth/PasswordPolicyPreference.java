/*
 * Persists a password policy's length, letter, digit and case counts and its system quality in one
 * preference store, and an unlock-attempt count in a second store. read rebuilds a policy only
 * when the policy store holds at least one key. The quality it gets is a stub carrying only the
 * stored system quality, with empty names and a settings quality of 0. Wipe, lock, age and reuse
 * values are not saved, so a read-back policy holds 0 for them.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import strings.StringRetriever;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages {@link PasswordPolicy} runtime state.
 */
public final class PasswordPolicyPreference {

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyPreference.class);

    private static final int DEFAULT_SETTINGS_QUALITY = 0;
    private static final String PASSWORD_POLICY_PREFERENCE_STORAGE_KEY = "PasswordPolicyPreference";
    private static final String PASSWORD_MINIMUM_LENGTH_KEY = "passwordMinimumLength";
    private static final String MINIMUM_LETTERS_KEY = "minimumLetters";
    private static final String MINIMUM_NUMBERS_KEY = "minimumNumbers";
    private static final String MINIMUM_UPPER_CASE_KEY = "minimumUpperCase";
    private static final String MINIMUM_LOWER_CASE_KEY = "minimumLowerCase";
    private static final String SYSTEM_QUALITY_KEY = "systemQuality";
    private static final String ATTEMPTS_STORAGE_KEY = "attemptsStorage";
    private static final String ATTEMPTS_MADE_TO_UNLOCK_KEY = "attemptsMadeToUnlock";
    /**
     * Returned by getAttempts until setAttempts has stored a value, and always by
     * getAttemptsDefault.
     */
    private static final int DEFAULT_ATTEMPT_VALUE = 99;
    private static final String DEFAULT_DISPLAY_STRING = "";
    private static final int DEFAULT_VALUE_ZERO = 0;
    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";

    private final PreferenceStore storage;
    private final PreferenceStore attempts;

    @Inject
    public PasswordPolicyPreference(final ValueLookup valueLookup) {
        storage = valueLookup.resolveDefault(PASSWORD_POLICY_PREFERENCE_STORAGE_KEY);
        attempts = valueLookup.resolveDefault(ATTEMPTS_STORAGE_KEY);
    }

    public void clear() {
        LOGGER.debug(METHOD_BEGIN_LOG);
        storage.apply(new PreferenceEditor(true));
        LOGGER.debug(METHOD_END_LOG);
    }

    public int getAttempts() {
        // Reads the separate attempts store, so clear leaves this count in place.
        return attempts.getInt(ATTEMPTS_MADE_TO_UNLOCK_KEY, DEFAULT_ATTEMPT_VALUE);
    }

    /**
     * Retrieves {@link PasswordPolicy} from {@link PreferenceStore} object.
     *
     * @return - {@link PasswordPolicy} object if storage not empty, otherwise returns {@link
     * Optional#absent()} object
     */
    public Optional<PasswordPolicy> read() {
        LOGGER.debug(METHOD_BEGIN_LOG);
        // Any stored key triggers a rebuild. A missing field reads back as 0, and a missing
        // quality as system quality 0.
        if (!storage.keys().isEmpty()) {
            PasswordQuality passwordQuality =
                    PasswordQualityStub.toPasswordQuality(storage.getInt(SYSTEM_QUALITY_KEY, DEFAULT_SETTINGS_QUALITY));
            // Because the stub's settings quality is 0, testPassword on this policy runs the
            // alphanumeric path, or the complex one when the stored system quality is the
            // platform's complex level.
            PasswordPolicy policy = new PasswordPolicy(passwordQuality);
            policy.setPasswordMinimumLength(storage.getInt(PASSWORD_MINIMUM_LENGTH_KEY, DEFAULT_VALUE_ZERO));
            policy.setMinimumLetters(storage.getInt(MINIMUM_LETTERS_KEY, DEFAULT_VALUE_ZERO));
            policy.setMinimumNumbers(storage.getInt(MINIMUM_NUMBERS_KEY, DEFAULT_VALUE_ZERO));
            policy.setMinimumUpperCase(storage.getInt(MINIMUM_UPPER_CASE_KEY, DEFAULT_VALUE_ZERO));
            policy.setMinimumLowerCase(storage.getInt(MINIMUM_LOWER_CASE_KEY, DEFAULT_VALUE_ZERO));
            return Optional.of(policy);
        }
        LOGGER.debug(METHOD_END_LOG);
        return Optional.absent();
    }

    /**
     * Saves {@link PasswordPolicy} in {@link PreferenceStore} object.
     *
     * @param policy - {@link PasswordPolicy} object.
     */
    public void save(final PasswordPolicy policy) {
        LOGGER.debug(METHOD_BEGIN_LOG);
        PreferenceEditor editor = new PreferenceEditor(true);
        editor.putInteger(PASSWORD_MINIMUM_LENGTH_KEY, policy.getPasswordMinimumLength());
        editor.putInteger(MINIMUM_LETTERS_KEY, policy.getMinimumLetters());
        editor.putInteger(MINIMUM_NUMBERS_KEY, policy.getMinimumNumbers());
        editor.putInteger(MINIMUM_UPPER_CASE_KEY, policy.getMinimumUpperCase());
        editor.putInteger(MINIMUM_LOWER_CASE_KEY, policy.getMinimumLowerCase());
        // Only the system quality number is kept. The quality's settings value and names are lost
        // here and come back from the stub on read.
        editor.putInteger(SYSTEM_QUALITY_KEY, policy.getPasswordQuality().getSystemQuality());
        storage.apply(editor);
        LOGGER.debug(METHOD_END_LOG);
    }

    public void setAttempts(int attemptsMadeToUnlock) {
        PreferenceEditor editor = new PreferenceEditor(true);
        editor.putInteger(ATTEMPTS_MADE_TO_UNLOCK_KEY, attemptsMadeToUnlock);
        attempts.apply(editor);
    }

    public int getAttemptsDefault() {
        return DEFAULT_ATTEMPT_VALUE;
    }

    @FunctionalInterface
    private interface PasswordQualityStub extends PasswordQuality {
        @Override
        int getSystemQuality();

        static PasswordQuality toPasswordQuality(int systemQuality) {
            // The cast gives the lambda this stub type, which is also a PasswordQuality.
            return (PasswordQualityStub) () -> systemQuality;
        }

        @Override
        default String getName() {
            return DEFAULT_DISPLAY_STRING;
        }

        @Override
        default String toDisplayString(StringRetriever stringRetriever, int minimalLength) {
            return DEFAULT_DISPLAY_STRING;
        }

        @Override
        default int getSettingsQuality() {
            return DEFAULT_SETTINGS_QUALITY;
        }

    }
}
