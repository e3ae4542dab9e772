package app.notification;

import java.util.List;

/**
 * NotificationSettingsCommand never passes an empty package list, and it strips
 * SOTI_PACKAGE_PREFIX names before calling.
 */
public interface NotificationSettingsManager {

    /**
     * Applies notification settings to the given packages.
     *
     * @param blocked if true, notifications of the packages are blocked, otherwise allowed
     */
    void setPackagesBlocked(final List<String> packageNames, final boolean blocked) throws NotificationSettingsException;

    /**
     * Applies notification settings to all packages.
     *
     * @param blocked if true, notifications of all packages are blocked, otherwise allowed
     */
    void setAllBlocked(final boolean blocked) throws NotificationSettingsException;

}
