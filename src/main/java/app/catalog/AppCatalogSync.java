/*
 * Keeps the app catalog in step with device events received from the message bus. After a snapshot
 * is sent, it fetches the catalog JSON on the executor and hands it to the sync manager, unless
 * the polling schedule changed or the enrollment config is not ready. After a package install, it
 * finds the matching cached entry and applies its uninstall policy. refreshInstalledEntries and
 * enforceAppPolicies both walk the cached entries whose packages are installed: the first blocks
 * uninstall for all of them, and the second lifts the block for Play-type or non-preinstalled
 * ones. The companion exposes the disable-uninstall setting key.
 */
package app.catalog;

import android.annotation.SuppressLint;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.agent.EnrollmentManager;
import kotlin.jvm.functions.Function1;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsKey;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

@Subscriber
public class AppCatalogSync {
  private static final Logger LOGGER;

  private static final String FEATURE_TAG = "DeviceFeature";
  /**
   * Not read in this class; other code reaches it through Companion.getDisableUninstallFlag.
   */
  private static final SettingsKey DISABLE_UNINSTALL_FLAG = SettingsKey.forSectionAndKey(FEATURE_TAG, "DisableManagedAppUninstallation");

  // Indexes catalog entries by their package
  private static final Function1<AppCatalogEntry, String> ENTRY_KEY_FUNCTION = entry -> entry.getAppTitle();

  private final CatalogSyncManager appCatalogSyncManager;

  private final AppCatalogScheduleStorage pollingScheduleStorage;

  private final AppCatalogParser jsonProcessor;

  private final AppCatalogCache appCatalogCache;

  private final AppUninstallController appCatalogConfigurator;

  private final ApplicationManager applicationManager;

  private final AppCatalogSettings appCatalogStorage;

  private final EnrollmentManager agentManager;

  /**
   * Used only by requestCatalog, so the network fetch and sync run off the calling thread.
   */
  private final ExecutorService executors;

  public static final AppCatalogSyncCompanion Companion;

  @Inject
  public AppCatalogSync(EnrollmentManager agentManager, ApplicationManager applicationManager, AppCatalogSettings storage, AppCatalogScheduleStorage pollingScheduleStorage, AppCatalogCache appCatalogCache, AppCatalogParser jsonProcessor, ExecutorService executors, AppUninstallController appCatalogConfigurator, CatalogSyncManager appCatalogSyncManager) {
    super();

    this.agentManager = agentManager;
    this.applicationManager = applicationManager;
    this.appCatalogStorage = storage;
    this.pollingScheduleStorage = pollingScheduleStorage;
    this.appCatalogCache = appCatalogCache;
    this.jsonProcessor = jsonProcessor;
    this.executors = executors;
    this.appCatalogConfigurator = appCatalogConfigurator;
    this.appCatalogSyncManager = appCatalogSyncManager;
  }

  /**
   * Returns the first cached entry whose title StringsKt.equals matches with its third argument true.
   */
  private final Optional<AppCatalogEntry> findEntryByPackage(String packageName) {
    List<AppCatalogEntry> fullAppCatEntries = this.appCatalogCache.getFullAppCatEntries();
    for (AppCatalogEntry entry : fullAppCatEntries) {
      // The third argument makes the title comparison ignore case and the first match wins,
      // whereas listInstalledEntries matches package names exactly.
      if (StringsKt.equals(entry.getAppTitle(), packageName, true)) {
        return Optional.of(entry);
      }
    }
    return Optional.absent();
  }

  private final boolean isSyncEnabled() {
    // Catalog requests wait until the enrollment config is ready.
    return this.agentManager.isConfigReady();
  }

  public final void enforceAppPolicies() throws ManagerGenericException {
    for (Map.Entry<String, AppCatalogEntry> installedEntry : this.listInstalledEntries()) {
      String packageName = installedEntry.getKey();
      AppCatalogEntry entry = installedEntry.getValue();
      // Play-type entries and entries not marked preinstalled get their uninstall block lifted;
      // preinstalled non-Play entries are left as they are.
      if (entry.getAppType().isPlayApp() || !entry.isPreinstalled()) {
        this.appCatalogConfigurator.unblockUninstall(packageName);
      }
    }
  }

  private final List<Map.Entry<String, AppCatalogEntry>> listInstalledEntries() throws ManagerGenericException {
    // associateBy keeps the last entry when two share a title. Example: cached titles a and b with
    // installed packages b and c yield only b.
    Map<String, AppCatalogEntry> entriesByPackage = CollectionsKt.associateBy(this.appCatalogCache.getFullAppCatEntries(), ENTRY_KEY_FUNCTION);
    List<String> installedApps = this.applicationManager.getInstalledApps(ApplicationManager.Types.NONSYSTEM);
    // A set makes each contains check constant time instead of a list scan.
    Set<String> installedSet = CollectionsKt.toSet(installedApps);
    List<Map.Entry<String, AppCatalogEntry>> result = new ArrayList<>();
    for (Map.Entry<String, AppCatalogEntry> item : entriesByPackage.entrySet()) {
      if (installedSet.contains(item.getKey())) {
        result.add(item);
      }
    }
    return result;
  }

  @Subscriptions({@Subscription(value = "net.quaritor.mobicontrol.SNAPSHOT_SENT"), @Subscription(value = "net.quaritor.mobicontrol.COPE_SNAPSHOT_SENT")})
  public final void onSnapshotSent() {
    // The schedule check comes first, so a changed schedule suppresses the request even when sync
    // is enabled.
    if(this.pollingScheduleStorage.isScheduleChanged()) {
      AppCatalogSync.LOGGER.debug("don\'t request app catalog with snapshot. It will be done on schedule");
      return;
    }
    if(this.isSyncEnabled()) {
      this.requestCatalog();
    }
  }

  @SuppressLint({"KotlinNonNullAssertionOperator"})
  @Subscriptions({@Subscription(value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED")})
  public final void onPackageInstalled(Message2 message) {
    String s = message.getExtras().getString("package");
    // A message without a package extra throws NullPointerException here, and the handler stops.
    Objects.requireNonNull(s);
    AppCatalogSync.LOGGER.debug("package \'{}\' was installed", s);
    Optional<AppCatalogEntry> entry = this.findEntryByPackage(s);
    if(entry.isPresent()) {
      this.onEntryInstalled(entry.orNull());
    }
  }

  /**
   * Blocks uninstall for every installed cached entry regardless of type; running
   * enforceAppPolicies afterwards lifts the block for a subset.
   */
  public final void refreshInstalledEntries() throws ManagerGenericException {
    for (Map.Entry<String, AppCatalogEntry> installedEntry : this.listInstalledEntries()) {
      String packageName = installedEntry.getKey();
      this.appCatalogConfigurator.blockUninstall(packageName);
    }
  }

  private final void requestCatalog() {
    AppCatalogSync.LOGGER.debug("Requesting app catalog");
    // submit returns at once and the Future is dropped, so failures, including an unset catalog
    // URL from getJsonUrl, surface only in the log.
    this.executors.submit(new Runnable() {
      @Override
      public void run() {
        try {
          String json = AppCatalogSync.this.jsonProcessor.fetchJson(AppCatalogSync.this.appCatalogStorage.getJsonUrl());
          AppCatalogSync.this.appCatalogSyncManager.syncApplicationsIfNeeded(json);
          AppCatalogSync.LOGGER.debug("Updated app catalog");
        }
        catch(Exception e) {
          AppCatalogSync.LOGGER.error("Failed to sync app catalog", e);
        }
      }
    });
  }

  /**
   * The uninstall policy is applied before the update notice, which goes out only for entries with
   * custom config.
   */
  public void onEntryInstalled(AppCatalogEntry appCatalogEntry) {
    this.appCatalogConfigurator.applyUninstallPolicy(appCatalogEntry);
    if(appCatalogEntry.hasCustomConfig()) {
      this.appCatalogConfigurator.notifyAppUpdated(appCatalogEntry);
    }
  }

  static {
    // The companion is created with a null marker argument before the logger is assigned.
    Companion = new AppCatalogSyncCompanion(null);
    LOGGER = LoggerFactory.getLogger(AppCatalogSync.class);
  }

  public static final class AppCatalogSyncCompanion {
    private AppCatalogSyncCompanion() {
    }

    public /* synthetic */ AppCatalogSyncCompanion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    public final SettingsKey getDisableUninstallFlag() {
      return DISABLE_UNINSTALL_FLAG;
    }
  }
}
