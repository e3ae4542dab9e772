package net.quaritor.mobicontrol.auth;

import strings.StringRetriever;

/**
 * Password quality
 */
public interface PasswordQuality {

    /**
     * @return password quality name.
     */
    String getName();

    /**
     * @return system quality constant.
     * @see android.app.admin.DevicePolicyManager
     */
    int getSystemQuality();

    /**
     * @return our own specific quality constant (see {@link PasswordPolicy}).
     */
    int getSettingsQuality();

    /**
     * @param stringRetriever string retriever instance.
     * @param complexity      password complexity.
     * @return user friendly string of the selected password format.
     */
    String toDisplayString(StringRetriever stringRetriever, int complexity);
}
