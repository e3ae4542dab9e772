/*
 * Applies the managed-app uninstall policy and forwards catalog app events to the app
 * configuration observer. A DeviceFeature setting, false when unset, decides whether every catalog
 * app is blocked from uninstall; otherwise only enterprise apps are touched, blocked when
 * preinstalled and unblocked when not.
 */
package app.catalog;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.AfwAppUninstallBlockManager;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import appconfig.AppConfigObserver;

public class AppUninstallController {
	private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";
	static final SettingsKey DISABLE_UNINSTALL_FEATURE = SettingsKey.of(DEVICE_FEATURE_SECTION, "DisableManagedAppUninstallation");

	private final AfwAppUninstallBlockManager uninstallBlockManager;
	private final SettingsStorage appCatalogSettings;
	private final AppConfigObserver appActionHandler;

	@Inject
	public AppUninstallController(AfwAppUninstallBlockManager uninstallBlockManager,
								  SettingsStorage appCatalogSettings,
								  AppConfigObserver appActionHandler) {
		this.uninstallBlockManager = uninstallBlockManager;
		this.appCatalogSettings = appCatalogSettings;
		this.appActionHandler = appActionHandler;
	}

	void notifyAppAdded(final AppCatalogEntry app) {
		appActionHandler.reset(app);
	}

	void notifyAppUpdated(final AppCatalogEntry app) {
		appActionHandler.update(app);
	}

	/**
	 * Example: with the setting off, a Play app is left untouched, a preinstalled enterprise app
	 * is blocked and any other enterprise app is unblocked; with it on, all three are blocked.
	 */
	void applyUninstallPolicy(final AppCatalogEntry appCatalogEntry) {
		if (isUninstallBlockingEnabled()) {
			blockUninstall(appCatalogEntry.getAppTitle());
		} else if (appCatalogEntry.getType().isEnterpriseApp()) {
			updateUninstallBlock(appCatalogEntry);
		}
	}

	//block uninstall of preinstalled apps, unblock it for the others
	private void updateUninstallBlock(final AppCatalogEntry appCatalogEntry) {
		if (appCatalogEntry.isPreinstalled()) {
			blockUninstall(appCatalogEntry.getAppTitle());
		} else {
			unblockUninstall(appCatalogEntry.getAppTitle());
		}
	}

	void blockUninstall(final String packageName) {
		uninstallBlockManager.setUninstallBlocked(packageName, true);
	}

	void unblockUninstall(final String packageName) {
		uninstallBlockManager.setUninstallBlocked(packageName, false);
	}

	/**
	 * Only apps with a custom configuration have it applied once installation completes.
	 */
	public void onAppInstallComplete(AppCatalogEntry app) {
		if (app.hasCustomConfig()) {
			appActionHandler.apply(app);
		}
	}

	boolean isUninstallBlockingEnabled() {
		// An absent value reads as false, so blocking is off unless the setting is present and
		// true.
		return appCatalogSettings.get(DISABLE_UNINSTALL_FEATURE).asBoolean().or(false);
	}
}
