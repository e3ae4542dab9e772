/*
 * Holds one catalog app's data: its catalog metadata, graphics, type, install and version state,
 * permission decisions, scripts keyed by type, schedules and optional configuration values. Most
 * fields are fixed at construction. Only the install state, version state and new flag change
 * afterwards, through their setters, and all three take part in equals and hashCode. Many
 * accessors read through to the AppCatalogInfo. The cache folder plus the title and version give
 * the install path and the numbered script file paths. AppFilter relies on the predicate methods
 * and matchesSearch to select entries.
 */
package app.catalog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import app.snap.SnapAppInfo;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppCatalogEntry {
    /**
     * Placed between the title-plus-version stem and the index to form script file names.
     */
    private static final String SUFFIX_SEPARATOR = "ss";
    public static final Companion Companion = new Companion(null);

    /**
     * Directory in which getInstallPath and getScriptFilePath place their files.
     */
    private final String cacheFolder;

    private final AppGroup catalogGraphics;

    /**
     * Source of the title, version, bundle id, label, category, rating, package name and several
     * flags; accessors and hashCode dereference it directly, so it must be non-null.
     */
    private final AppCatalogInfo catalogInfo;

    private final AppType type;

    /**
     * Changes through setVersionState and is read by isLatestVersion, isUpgradeAvailable and
     * isDowngradeAvailable.
     */
    private VersionState versionState;

    /**
     * Changes through setState. isInstalled is true only for INSTALLED and isNotInstalled only for
     * NOT_INSTALLED, so the in-progress and failed states make both of them false.
     */
    private AppInstallState state;

    private final Map<String, PermissionDecision> permissions;

    /**
     * Read by getScript, which turns a missing key into an empty Optional.
     */
    private final Map<ScriptType, ApplicationScript> scripts;

    private final List<AppSchedule> schedules;

    private final int priority;

    private final long timestamp;

    private final List<String> delegatedScopes;

    /**
     * Changes through setNew; AppFilter's FILTER_NEW test reads it through isNewEntry.
     */
    private boolean isNew;

    /**
     * Null means no restrictions; hasCustomConfig and hashCode both treat null as absent, and the
     * same holds for appConfig.
     */
    private final RestrictionValues restrictionValues;

    private final String appConfig;

    private final boolean shouldApplyConfigOnInstall;

    private final boolean shouldAutoLaunchOnInstall;

    private final SnapAppInfo snapAppInfo;

    private final CatalogAppType appSource;

    private final NetworkRestriction networkRestriction;

    /**
     * Secondary constructor with defaults
     */
    public AppCatalogEntry(String cacheFolder, AppGroup catalogGraphics, AppCatalogInfo catalogInfo, AppType type,  Map<String, ? extends PermissionDecision> permissions, Map<ScriptType, ApplicationScript> scripts, List<AppSchedule> schedules, int priority, long timestamp, List<String> delegatedScopes) {
        // 1044480 is 0xFF000, which sets all eight default bits from 0x1000 to 0x80000. The
        // trailing arguments therefore become false or null, except appSource, which becomes
        // CatalogAppType.DEFAULT. Both the version state and the install state start as
        // NOT_INSTALLED.
        this(cacheFolder, catalogGraphics, catalogInfo, type, VersionState.NOT_INSTALLED, AppInstallState.NOT_INSTALLED, permissions, scripts, schedules, priority, timestamp, delegatedScopes, false, null, null, false, false, null, null, null, 1044480, null);
    }

    /**
     * Stores every argument as given, with no validation or copying, so the maps and lists stay
     * shared with the caller and later changes to them show through this entry.
     */
    public AppCatalogEntry(String cacheFolder, AppGroup appCatalogGraphics, AppCatalogInfo catalogInfo, AppType type, VersionState versionState, AppInstallState appInstallState, Map<String, ? extends PermissionDecision> appPermissionsMap, Map<ScriptType, ApplicationScript> scripts, List<AppSchedule> schedules, int priority, long timestamp, List<String> delegatedScopes, boolean isNew, RestrictionValues restrictionValues, String appConfig, boolean isApplyConfigOnInstallEnabled, boolean autoLaunch, SnapAppInfo snapAppInfo, CatalogAppType appSource, NetworkRestriction networkRestriction) {
        this.cacheFolder = cacheFolder;
        this.catalogGraphics = appCatalogGraphics;
        this.catalogInfo = catalogInfo;
        this.type = type;
        this.versionState = versionState;
        this.state = appInstallState;
        // The cast only drops the wildcard from the generic type; nothing is converted at run
        // time.
        this.permissions = (Map<String, PermissionDecision>) appPermissionsMap;
        this.scripts = scripts;
        this.schedules = schedules;
        this.priority = priority;
        this.timestamp = timestamp;
        this.delegatedScopes = delegatedScopes;
        this.isNew = isNew;
        this.restrictionValues = restrictionValues;
        this.appConfig = appConfig;
        this.shouldApplyConfigOnInstall = isApplyConfigOnInstallEnabled;
        this.shouldAutoLaunchOnInstall = autoLaunch;
        this.snapAppInfo = snapAppInfo;
        this.appSource = appSource;
        this.networkRestriction = networkRestriction;
    }

    // Each set bit of mask (from 0x1000 on) replaces the matching argument with its default value.
    public AppCatalogEntry(String cacheFolder, AppGroup catalogGraphics, AppCatalogInfo catalogInfo, AppType type, VersionState versionState, AppInstallState state, Map permissions, Map scripts, List schedules, int priority, long timestamp, List delegatedScopes, boolean isNew, RestrictionValues restrictionValues, String appConfig, boolean shouldApplyConfigOnInstall, boolean shouldAutoLaunchOnInstall, SnapAppInfo snapAppInfo, CatalogAppType appSource, NetworkRestriction networkRestriction, int mask, DefaultConstructorMarker marker) {
        // Bit 0x40000 substitutes CatalogAppType.DEFAULT rather than null. hashCode calls
        // appSource.hashCode() without a null check.
        this(cacheFolder, catalogGraphics, catalogInfo, type, versionState, state, permissions, scripts, schedules, priority, timestamp, delegatedScopes, (mask & 0x1000) != 0 ? false : isNew, (mask & 0x2000) != 0 ? null : restrictionValues, (mask & 0x4000) != 0 ? null : appConfig, (mask & 0x8000) != 0 ? false : shouldApplyConfigOnInstall, (mask & 0x10000) != 0 ? false : shouldAutoLaunchOnInstall, (mask & 0x20000) != 0 ? null : snapAppInfo, (mask & 0x40000) != 0 ? CatalogAppType.DEFAULT : appSource, (mask & 0x80000) != 0 ? null : networkRestriction);
    }

    /**
     * Builds a fresh entry from the arguments alone. The collections are passed by reference, so
     * the new entry and the source entry share them.
     */
    public final AppCatalogEntry copyWith(String cacheFolder, AppGroup catalogGraphics, AppCatalogInfo catalogInfo, AppType type, VersionState versionState, AppInstallState state, Map<String, ? extends PermissionDecision> permissions, Map<ScriptType, ApplicationScript> scripts, List<AppSchedule> schedules, int priority, long timestamp, List<String> delegatedScopes, boolean isNew, RestrictionValues restrictionValues, String appConfig, boolean shouldApplyConfigOnInstall, boolean shouldAutoLaunchOnInstall, SnapAppInfo snapAppInfo, CatalogAppType appSource, NetworkRestriction networkRestriction) {
        return new AppCatalogEntry(cacheFolder, catalogGraphics, catalogInfo, type, versionState, state, permissions, scripts, schedules, priority, timestamp, delegatedScopes, isNew, restrictionValues, appConfig, shouldApplyConfigOnInstall, shouldAutoLaunchOnInstall, snapAppInfo, appSource, networkRestriction);
    }

    // Each set bit of mask keeps the matching value of the given entry instead of the argument.
    public static AppCatalogEntry copy$default(AppCatalogEntry appCatalogEntry, String cacheFolder, AppGroup catalogGraphics, AppCatalogInfo catalogInfo, AppType type, VersionState versionState, AppInstallState state, Map permissions, Map scripts, List schedules, int priority, long timestamp, List delegatedScopes, boolean isNew, RestrictionValues restrictionValues, String appConfig, boolean shouldApplyConfigOnInstall, boolean shouldAutoLaunchOnInstall, SnapAppInfo snapAppInfo, CatalogAppType appSource, NetworkRestriction networkRestriction, int mask, Object marker) {
        // Bits 1 through 524288 follow parameter order, from cacheFolder through
        // networkRestriction. For example, mask 1048543 (0xFFFFF with bit 32 cleared) keeps every
        // field of the given entry except the install state, which comes from the state argument.
        return appCatalogEntry.copyWith((mask & 1) != 0 ? appCatalogEntry.cacheFolder : cacheFolder, (mask & 2) != 0 ? appCatalogEntry.catalogGraphics : catalogGraphics, (mask & 4) != 0 ? appCatalogEntry.catalogInfo : catalogInfo, (mask & 8) != 0 ? appCatalogEntry.type : type, (mask & 16) != 0 ? appCatalogEntry.versionState : versionState, (mask & 32) != 0 ? appCatalogEntry.state : state, (mask & 64) != 0 ? appCatalogEntry.permissions : permissions, (mask & 128) != 0 ? appCatalogEntry.scripts : scripts, (mask & 256) != 0 ? appCatalogEntry.schedules : schedules, (mask & 512) != 0 ? appCatalogEntry.priority : priority, (mask & 1024) != 0 ? appCatalogEntry.timestamp : timestamp, (mask & 2048) != 0 ? appCatalogEntry.delegatedScopes : delegatedScopes, (mask & 4096) != 0 ? appCatalogEntry.isNew : isNew, (mask & 8192) != 0 ? appCatalogEntry.restrictionValues : restrictionValues, (mask & 16384) != 0 ? appCatalogEntry.appConfig : appConfig, (mask & 32768) != 0 ? appCatalogEntry.shouldApplyConfigOnInstall : shouldApplyConfigOnInstall, (mask & 65536) != 0 ? appCatalogEntry.shouldAutoLaunchOnInstall : shouldAutoLaunchOnInstall, (mask & 131072) != 0 ? appCatalogEntry.snapAppInfo : snapAppInfo, (mask & 262144) != 0 ? appCatalogEntry.appSource : appSource, (mask & 524288) != 0 ? appCatalogEntry.networkRestriction : networkRestriction);
    }

    public final String getAppArchitecture() {
        return this.catalogInfo.getXtHubConfigUrl();
    }

    public final NetworkRestriction getNetworkRestrictionValue() {
        return this.networkRestriction;
    }

    public final SnapAppInfo getSnapInfo() {
        return this.snapAppInfo;
    }

    public final AppInstallState getState() {
        return this.state;
    }

    public final boolean hasNoRating() {
        // A price of zero or below counts as no rating. AppFilter uses this for FILTER_FREE, and
        // its negation for FILTER_PAID.
        return this.catalogInfo.getPrice() <= 0.0d;
    }

    public final AppType getType() {
        return this.type;
    }

    public final AppType getAppType() {
        return this.type;
    }

    public final String getAppVersion() {
        return this.catalogInfo.getVersion();
    }

    public final VersionState getVersionState() {
        return this.versionState;
    }

    public final List<String> getDelegatedScopes() {
        return this.delegatedScopes;
    }

    public final AppCatalogInfo getCatalogInfoValue() {
        return this.catalogInfo;
    }

    public final boolean isInstalled() {
        return getStateInternal().isAppInstalled();
    }

    public final boolean isLatestVersion() {
        return getVersionStateInternal() == VersionState.LATEST_VERSION;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public final boolean isNewEntry() {
        return this.isNew;
    }

    public final boolean isNotInstalled() {
        return getStateInternal() == AppInstallState.NOT_INSTALLED;
    }

    public final boolean isStoreApp() {
        // Short-circuits, so the package name (the catalog info's install URL) is read only when
        // the type is neither Play nor Snap. In that case it must be non-null, or length() throws.
        return this.type.isPlayApp() || this.type.isSnapApp() || getPackageName().length() > 0;
    }

    public final boolean isSystemApp() {
        return this.catalogInfo.isConfigureUriFlag();
    }

    public final boolean isVisible() {
        return this.catalogInfo.isEnforceVersion();
    }

    public final void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Because state feeds equals and hashCode, calling this while the entry sits in a hash-based
     * set, or serves as a map key, leaves the entry filed under its old hash; setVersionState and
     * setNew behave the same way.
     */
    public final void setState(AppInstallState value) {
        this.state = value;
    }

    public final void setVersionState(VersionState value) {
        this.versionState = value;
    }

    private final String relativePath() {
        // Concatenates title and version with no separator: title Notes and version 2.1 give
        // Notes2.1. A null part appears as the text null.
        return getAppTitle() + getAppVersion();
    }

    private final String getCacheFolder() {
        return this.cacheFolder;
    }

    public final AppGroup getCatalogGraphics() {
        return this.catalogGraphics;
    }

    public final CatalogAppType getAppSourceValue() {
        return this.appSource;
    }

    private final AppInstallState getStateInternal() {
        return this.state;
    }

    public final AppGroup getGraphicsValue() {
        return this.catalogGraphics;
    }

    public final List<AppSchedule> getScheduleList2() {
        return this.schedules;
    }

    public final RestrictionValues getRestrictionValues() {
        return this.restrictionValues;
    }

    public final RestrictionValues getRestrictions() {
        return this.restrictionValues;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean isAutoLaunchOnInstall() {
        return this.shouldAutoLaunchOnInstall;
    }

    public final boolean isAutoLaunch() {
        return this.shouldAutoLaunchOnInstall;
    }

    public final String getScriptFileName(int index) {
        // With title Notes, version 2.1 and index 3, this yields Notes2.1ss3.
        return relativePath() + SUFFIX_SEPARATOR + index;
    }

    public final Optional<ApplicationScript> getScript(ScriptType scriptType) {
        // A script type with no entry, or one mapped to null, gives an empty Optional.
        return Optional.ofNullable(this.scripts.get(scriptType));
    }

    public final List<AppSchedule> getScheduleList() {
        return this.schedules;
    }

    public final String getConfigText() {
        return this.appConfig;
    }

    public final String getAppConfig() {
        return this.appConfig;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final Map<String, PermissionDecision> getPermissionsMap() {
        return this.permissions;
    }

    public final Map<ScriptType, ApplicationScript> getScriptsMap() {
        return this.scripts;
    }

    public final String getInstallPath() {
        // With cache folder apps and a slash separator, this gives apps/Notes2.1. Script files sit
        // beside this path in the same folder, not inside it.
        return this.cacheFolder + File.separator + relativePath();
    }

    public final String getScriptFilePath(int index) {
        // Uses the same folder as the install path; index 3 gives apps/Notes2.1ss3.
        return this.cacheFolder + File.separator + getScriptFileName(index);
    }

    private final VersionState getVersionStateInternal() {
        return this.versionState;
    }

    public final AppCatalogInfo getCatalogInfo() {
        return this.catalogInfo;
    }

    public final String getAppLabel() {
        return this.catalogInfo.getDescription();
    }

    public final String getBundleId() {
        return this.catalogInfo.getName();
    }

    public final String getAppCategory() {
        return this.catalogInfo.getVendor();
    }

    public final boolean isDowngradeAvailable() {
        return getVersionStateInternal() == VersionState.DOWNGRADE_AVAILABLE;
    }

    public final double getRating() {
        return this.catalogInfo.getPrice();
    }

    public final boolean isUpgradeAvailable() {
        return getVersionStateInternal() == VersionState.UPGRADE_AVAILABLE;
    }

    public final boolean isPreinstalled() {
        return this.catalogInfo.isMandatory();
    }

    public final boolean isApplyConfigOnInstallEnabled() {
        return this.shouldApplyConfigOnInstall;
    }

    public final boolean isApplyConfigOnInstall() {
        return this.shouldApplyConfigOnInstall;
    }

    public final SnapAppInfo getSnapAppInfo() {
        return this.snapAppInfo;
    }

    @Override
    public boolean equals(Object other) {
        // Compares all twenty fields. Enums and primitives use ==, and the rest use
        // Intrinsics.areEqual, which treats two nulls as equal.
        if (this == other) return true;
        if (!(other instanceof AppCatalogEntry)) return false;
        AppCatalogEntry that = (AppCatalogEntry) other;
        if (!Intrinsics.areEqual(cacheFolder, that.cacheFolder)) return false;
        if (!Intrinsics.areEqual(catalogGraphics, that.catalogGraphics)) return false;
        if (!Intrinsics.areEqual(catalogInfo, that.catalogInfo)) return false;
        if (type != that.type) return false;
        if (versionState != that.versionState) return false;
        if (state != that.state) return false;
        if (!Intrinsics.areEqual(permissions, that.permissions)) return false;
        if (!Intrinsics.areEqual(scripts, that.scripts)) return false;
        if (!Intrinsics.areEqual(schedules, that.schedules)) return false;
        if (priority != that.priority) return false;
        if (timestamp != that.timestamp) return false;
        if (!Intrinsics.areEqual(delegatedScopes, that.delegatedScopes)) return false;
        if (isNew != that.isNew) return false;
        if (!Intrinsics.areEqual(restrictionValues, that.restrictionValues)) return false;
        if (!Intrinsics.areEqual(appConfig, that.appConfig)) return false;
        if (shouldApplyConfigOnInstall != that.shouldApplyConfigOnInstall) return false;
        if (shouldAutoLaunchOnInstall != that.shouldAutoLaunchOnInstall) return false;
        if (!Intrinsics.areEqual(snapAppInfo, that.snapAppInfo)) return false;
        if (appSource != that.appSource) return false;
        if (!Intrinsics.areEqual(networkRestriction, that.networkRestriction)) return false;
        return true;
    }

    public final String getAppTitle() {
        return this.catalogInfo.getAppId();
    }

    public final CatalogAppType getAppSource() {
        return this.appSource;
    }

    @Override
    public int hashCode() {
        // Combines the same twenty fields as equals in a multiply-by-31 chain, so equal entries
        // hash alike. Only restrictionValues, appConfig, snapAppInfo and networkRestriction are
        // null-checked, each adding 0 when null; the other fields are dereferenced directly and
        // must be non-null.
        int result = cacheFolder.hashCode();
        result = 31 * result + catalogGraphics.hashCode();
        result = 31 * result + catalogInfo.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + versionState.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + permissions.hashCode();
        result = 31 * result + scripts.hashCode();
        result = 31 * result + schedules.hashCode();
        result = 31 * result + Integer.hashCode(priority);
        result = 31 * result + Long.hashCode(timestamp);
        result = 31 * result + delegatedScopes.hashCode();
        result = 31 * result + Boolean.hashCode(isNew);
        RestrictionValues restrictionValues = this.restrictionValues;
        result = 31 * result + (restrictionValues == null ? 0 : restrictionValues.hashCode());
        String appConfig = this.appConfig;
        result = 31 * result + (appConfig == null ? 0 : appConfig.hashCode());
        result = 31 * result + Boolean.hashCode(shouldApplyConfigOnInstall);
        result = 31 * result + Boolean.hashCode(shouldAutoLaunchOnInstall);
        SnapAppInfo snapAppInfo = this.snapAppInfo;
        result = 31 * result + (snapAppInfo == null ? 0 : snapAppInfo.hashCode());
        result = 31 * result + appSource.hashCode();
        NetworkRestriction networkRestriction = this.networkRestriction;
        result = 31 * result + (networkRestriction != null ? networkRestriction.hashCode() : 0);
        return result;
    }

    public final String getPackageName() {
        return this.catalogInfo.getInstallUrl();
    }

    public final int getPriorityValue() {
        return this.priority;
    }

    public final NetworkRestriction getNetworkRestriction() {
        return this.networkRestriction;
    }

    public final long getTimestampValue() {
        return this.timestamp;
    }

    public final Map<ScriptType, ApplicationScript> getScripts() {
        return this.scripts;
    }

    public final boolean hasCustomConfig() {
        // Restrictions, config text or auto-launch each count on their own; the
        // apply-config-on-install flag alone does not.
        return this.restrictionValues != null || this.appConfig != null || this.shouldAutoLaunchOnInstall;
    }

    public final List<String> getScopes() {
        return this.delegatedScopes;
    }

    public final Map<String, PermissionDecision> getPermissions() {
        return this.permissions;
    }

    public final boolean matchesSearch(String text) {
        // The query and each candidate are lowercased with the default locale, so the
        // case-sensitive contains calls act as case-insensitive matching. Candidates are tried in
        // the order bundle id, title, label, and the first hit returns true: query Note matches
        // title Notes even when the bundle id lacks it. The text, bundle id and title must be
        // non-null; only the label is null-checked, and a null label counts as no match.
        Locale queryLocale = Locale.getDefault();
        String query = text.toLowerCase(queryLocale);
        String bundleId = getBundleId();
        Locale bundleIdLocale = Locale.getDefault();
        String lowerBundleId = bundleId.toLowerCase(bundleIdLocale);
        if (!StringsKt.contains(lowerBundleId, query, false)) {
            String appTitle = getAppTitle();
            Locale titleLocale = Locale.getDefault();
            String lowerTitle = appTitle.toLowerCase(titleLocale);
            if (!StringsKt.contains(lowerTitle, query, false)) {
                String appLabel = getAppLabel();
                if (appLabel != null) {
                    Locale labelLocale = Locale.getDefault();
                    String lowerLabel = appLabel.toLowerCase(labelLocale);
                    if (lowerLabel != null && StringsKt.contains(lowerLabel, query, false)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public java.lang.String toString() {
        java.lang.String cacheFolder = this.cacheFolder;
        AppGroup catalogGraphics = this.catalogGraphics;
        AppCatalogInfo catalogInfo = this.catalogInfo;
        AppType type = this.type;
        VersionState versionState = this.versionState;
        AppInstallState state = this.state;
        Map permissions = this.permissions;
        Map scripts = this.scripts;
        List schedules = this.schedules;
        int priority = this.priority;
        long timestamp = this.timestamp;
        List delegatedScopes = this.delegatedScopes;
        boolean isNew = this.isNew;
        RestrictionValues restrictionValues = this.restrictionValues;
        java.lang.String appConfig = this.appConfig;
        boolean shouldApplyConfigOnInstall = this.shouldApplyConfigOnInstall;
        boolean shouldAutoLaunchOnInstall = this.shouldAutoLaunchOnInstall;
        SnapAppInfo snapAppInfo = this.snapAppInfo;
        CatalogAppType appSource = this.appSource;
        NetworkRestriction networkRestriction = this.networkRestriction;
        // Some labels differ from the field names, such as _state and appPermissionsMap, so
        // anything reading this output must use these labels.
        return "AppCatalogEntry(cacheFolder=" + cacheFolder + ", appCatalogGraphics=" + catalogGraphics + ", appCatalogInfo=" + catalogInfo + ", type=" + type + ", _versionState=" + versionState + ", _state=" + state + ", appPermissionsMap=" + permissions + ", scripts=" + scripts + ", schedules=" + schedules + ", priority=" + priority + ", timestamp=" + timestamp + ", delegatedScopes=" + delegatedScopes + ", isNew=" + isNew + ", restrictionValues=" + restrictionValues + ", appConfig=" + appConfig + ", shouldApplyConfigOnInstall=" + shouldApplyConfigOnInstall + ", shouldAutoLaunchOnInstall=" + shouldAutoLaunchOnInstall + ", snapAppInfo=" + snapAppInfo + ", appSource=" + appSource + ", networkRestriction=" + networkRestriction + ")";
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
