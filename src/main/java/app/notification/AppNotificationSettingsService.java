/*
 * Applies notification blocking for app packages through the injected AppNotificationSettings IPC
 * interface. Both public overrides make one remote call: per-package changes go through
 * updatePackages, which converts the names and flag with the inherited toPackageInfos, while
 * setAllBlocked sends a single flag for every package. Each RemoteException is logged and rethrown
 * as NotificationSettingsException, so callers deal with one checked failure type.
 */
package app.notification;

import android.os.RemoteException;

import com.google.inject.Inject;

import app.ipc.AppNotificationSettings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppNotificationSettingsService extends BaseNotificationSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppNotificationSettingsService.class);

    private final AppNotificationSettings service;

    @Inject
    public AppNotificationSettingsService(AppNotificationSettings service) {
        this.service = service;
    }

    private void updatePackages(List<String> packageNames, boolean block) throws NotificationSettingsException {
        try {
            service.setPackageSettings(toPackageInfos(packageNames, block));
        } catch (RemoteException e) {
            LOGGER.error("Failed to change app notification settings for packages {} ", e.getMessage());
            // The RemoteException stays attached as the cause, so the remote failure's stack trace
            // reaches the caller.
            throw new NotificationSettingsException("Failed to change app notification settings for packages", e);
        }
    }

    @Override
    public void setPackagesBlocked(List<String> packageNames, final boolean block) throws NotificationSettingsException {
        updatePackages(packageNames, block);
    }

    @Override
    public void setAllBlocked(boolean block) throws NotificationSettingsException {
        try {
            service.setAllPackagesBlocked(block);
        } catch (RemoteException e) {
            LOGGER.error("Failed to change app notification settings {} {} ", block, e.getMessage());
            throw new NotificationSettingsException("Failed to change app notification settings", e);
        }
    }

}
