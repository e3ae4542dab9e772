/*
 * Holds the audit-logging configuration read from settings storage in the "auditLogging" section,
 * with defaults used for anything missing. Each reload reads the enabled flag, one filter level
 * for each of five categories, and the maximum log size, then stores them together in a new
 * immutable Config and notifies the registered listeners. update reloads, compares the old
 * snapshot with the new one, and passes only the changed values to the change handler. The public
 * getters and the listener methods are synchronized on the instance, so readers never see a reload
 * halfway through.
 */
package audit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.TuplesKt;

public final class AuditLogSettings implements AuditLoggerConfig {

    public static final Companion COMPANION = new Companion(null);
    public static final String ENABLED_KEY = "Enabled";
    /**
     * Maps each audit category to the storage group key that holds its filter level.
     */
    private static final Map<AuditCategory, String> CATEGORY_FILTERS = MapsKt.mapOf(TuplesKt.to(AuditCategory.OPERATIONAL_EVENTS, "OperationalEventsFilter"), TuplesKt.to(AuditCategory.APPLICATION_EVENTS, "ApplicationEventsFilter"), TuplesKt.to(AuditCategory.CONFIGURATIONS, "ConfigurationsFilter"), TuplesKt.to(AuditCategory.ADMIN_ACTIONS, "AdminActionsFilter"), TuplesKt.to(AuditCategory.DEVICE_USER_ACTIONS, "DeviceUserActionsFilter"));
    public static final String MAX_LOG_SIZE_KEY = "MaxLogSizeMb";
    public static final int DEFAULT_CATEGORY_LEVEL = 2;
    /**
     * Log size is stored in megabytes; getMaxSize turns it into bytes.
     */
    public static final int DEFAULT_MAX_LOG_SIZE_MB = 2; // 2 MB
    private static final Set<Pair<AuditCategory, Set<AuditOutcome>>> DEFAULT_CATEGORY_SETTINGS;

    static {
        // Every category starts with the default filter level
        Collection defaults = new ArrayList<>(CATEGORY_FILTERS.size());
        for (Map.Entry<AuditCategory, String> entry : CATEGORY_FILTERS.entrySet()) {
            defaults.add(new Pair<>(entry.getKey(), AuditOutcome.Companion.outcomesFor(DEFAULT_CATEGORY_LEVEL)));
        }
        DEFAULT_CATEGORY_SETTINGS = CollectionsKt.toSet(defaults);
    }

    private static final SettingsKey AUDIT_SECTION = SettingsKey.forSection("auditLogging");
    private final SettingsStorage storage;
    private final AuditConfigListener changeHandler;
    private final Logger logger;
    /**
     * Replaced as a whole on each reload, never changed in place, so update can still compare the
     * previous object.
     */
    private Config config; // Freezed, thread safe snapshot of the audit settings
    /**
     * A plain list: adding the same listener twice makes it run twice, and remove drops only the
     * first match.
     */
    private final List<AuditConfigListener2> listeners;

    @Inject
    public AuditLogSettings(SettingsStorage storage, AuditConfigListener auditLogConfigChangeHandler) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        Intrinsics.checkNotNullParameter(auditLogConfigChangeHandler, "auditLogConfigChangeHandler");
        this.storage = storage;
        this.changeHandler = auditLogConfigChangeHandler;
        Logger logger = LoggerFactory.getLogger(AuditLogSettings.class);
        Intrinsics.checkNotNullExpressionValue(logger, "getLogger(...)");
        this.logger = logger;
        // Mask 7 sets all three default bits, so the false, null and 0 arguments are ignored. The
        // start snapshot is enabled, uses the default category levels and has a 2 MB limit, until
        // the reload below replaces it.
        this.config = new Config(false, null, 0, 7, null);
        this.listeners = new ArrayList();
        reload();
    }

    /**
     * A missing level falls back to DEFAULT_CATEGORY_LEVEL. Either way the level is turned into an
     * outcome set by AuditOutcome.outcomesFor.
     */
    private Set<AuditOutcome> loadCategoryLevel(String key) {
        Integer level = this.storage.getValue(AUDIT_SECTION.withGroup(key)).getInt().orNull();
        if (level == null) {
            this.logger.info("No config in database for " + key + ". Using default value 2");
        }
        return AuditOutcome.Companion.outcomesFor(level != null ? level.intValue() : DEFAULT_CATEGORY_LEVEL);
    }

    /**
     * Only changed fields are added, in a fixed order, using the new values as strings. Example:
     * if only enabled goes from true to false, the result is {AuditLoggingEnabled=false}. Null
     * means nothing changed, which update uses to skip the handler.
     */
    private Map<String, String> buildChangeMap(Config oldAuditConfig, Config newAuditConfig) {
        Map changes = new LinkedHashMap();
        if (oldAuditConfig.isAuditLoggingEnabled() != newAuditConfig.isAuditLoggingEnabled()) {
            changes.put("AuditLoggingEnabled", String.valueOf(newAuditConfig.isAuditLoggingEnabled()));
        }
        // Compares whole category sets by equality, so a change in any single category's outcomes
        // shows up as one CategorySettings entry holding the full new set.
        if (!Intrinsics.areEqual(oldAuditConfig.getCategoryList(), newAuditConfig.getCategoryList())) {
            changes.put("CategorySettings", newAuditConfig.getCategoryList().toString());
        }
        if (oldAuditConfig.getLogFileSizeMb() != newAuditConfig.getLogFileSizeMb()) {
            changes.put("AuditLogMaxFileSizeMb", String.valueOf(newAuditConfig.getLogFileSizeMb()));
        }
        return changes.isEmpty() ? null : changes;
    }

    private boolean loadAuditLoggingEnabled() {
        Boolean bool = this.storage.getValue(AUDIT_SECTION.withGroup(ENABLED_KEY)).getBoolean().orNull();
        if (bool == null) {
            this.logger.info("No config in database for isAuditLoggingEnabled. Using default value true");
        }
        // If the flag is absent, audit logging is on.
        return bool != null ? bool.booleanValue() : true;
    }

    private int loadMaxLogSizeMb() {
        Integer maxLogSizeMb = this.storage.getValue(AUDIT_SECTION.withGroup(MAX_LOG_SIZE_KEY)).getInt().orNull();
        if (maxLogSizeMb == null) {
            this.logger.info("No config in database for max size. Using default value 2");
        }
        return maxLogSizeMb != null ? maxLogSizeMb.intValue() : DEFAULT_MAX_LOG_SIZE_MB;
    }

    /**
     * Reads every field again from storage, so after copyWith none of the old snapshot's values
     * remain. Listeners are called only after the new snapshot is stored, so they read the updated
     * values. When called from update, they run while the instance lock is held.
     */
    private void reload() {
        this.logger.debug("begin");
        Config auditConfig = this.config;
        boolean enabled = loadAuditLoggingEnabled();
        Map<AuditCategory, String> map = CATEGORY_FILTERS;
        Collection categories = new ArrayList(map.size());
        Iterator<Map.Entry<AuditCategory, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AuditCategory, String> next = it.next();
            AuditCategory key = next.getKey();
            categories.add(new Pair(key, loadCategoryLevel(next.getValue())));
        }
        this.config = auditConfig.copyWith(enabled, CollectionsKt.toSet(categories), loadMaxLogSizeMb());
        Iterator<AuditConfigListener2> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onConfigChanged();
        }
        this.logger.debug("end");
    }

    @Override // audit.AuditLoggerConfig
    public synchronized void removeListener(AuditConfigListener2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.remove(listener);
    }

    @Override // audit.AuditLoggerConfig
    public synchronized int getMaxSize() {
        // Converts megabytes to bytes: the default 2 becomes 2 * 1048576 = 2097152.
        return this.config.getLogFileSizeMb() * 1048576;
    }

    @Override // audit.AuditLoggerConfig
    public synchronized boolean isEnabled() {
        return this.config.isAuditLoggingEnabled();
    }

    @Override // audit.AuditLoggerConfig
    public synchronized Set<Pair<AuditCategory, Set<AuditOutcome>>> getEnabledCategories() {
        return this.config.getCategoryList();
    }

    @Override // audit.AuditLoggerConfig
    public synchronized void addListener(AuditConfigListener2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listeners.add(listener);
    }

    @Override // audit.AuditLoggerConfig
    public synchronized void update() {
        Config auditConfig = this.config;
        reload();
        Map changes = buildChangeMap(auditConfig, this.config);
        if (changes != null) {
            this.changeHandler.onConfigChanged(changes);
        }
    }

    /**
     * Immutable value holding one reading of the settings. Equality and hash cover all three
     * fields, which is what lets buildChangeMap detect changes.
     */
    public static final class Config {
        private final Set<Pair<AuditCategory, Set<AuditOutcome>>> categorySettings;
        private final boolean enabled;
        private final int maxLogSizeMb;

        public Config() {
            this(false, null, 0, 7, null);
        }

        /**
         * Bit 1 keeps the current enabled flag, bit 2 the current category set, and bit 4 the
         * current size; any clear bit takes the passed argument instead.
         */
        public static /* synthetic */ Config copyWithDefaults(Config config, boolean enabled, Set set, int maxLogSizeMb, int mask, Object unused) {
            if ((mask & 1) != 0) {
                enabled = config.enabled;
            }
            if ((mask & 2) != 0) {
                set = config.categorySettings;
            }
            if ((mask & 4) != 0) {
                maxLogSizeMb = config.maxLogSizeMb;
            }
            return config.copyWith(enabled, set, maxLogSizeMb);
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final Set<Pair<AuditCategory, Set<AuditOutcome>>> getCategorySettings() {
            return this.categorySettings;
        }

        public final int getMaxLogSizeMb() {
            return this.maxLogSizeMb;
        }

        public final Config copyWith(boolean enabled, Set<? extends Pair<? extends AuditCategory, ? extends Set<? extends AuditOutcome>>> categorySettings, int maxLogSizeMb) {
            Intrinsics.checkNotNullParameter(categorySettings, "categorySettings");
            return new Config(enabled, categorySettings, maxLogSizeMb);
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Config)) {
                return false;
            }
            Config config = (Config) obj;
            if (this.enabled != config.enabled) {
                return false;
            }
            if (!Intrinsics.areEqual(this.categorySettings, config.categorySettings)) {
                return false;
            }
            return this.maxLogSizeMb == config.maxLogSizeMb;
        }

        public final int getLogFileSizeMb() {
            return this.maxLogSizeMb;
        }

        public final Set<Pair<AuditCategory, Set<AuditOutcome>>> getCategoryList() {
            return this.categorySettings;
        }

        public final boolean isAuditLoggingEnabled() {
            return this.enabled;
        }

        public int hashCode() {
            return Integer.hashCode(this.maxLogSizeMb) + ((this.categorySettings.hashCode() + (Boolean.hashCode(this.enabled) * 31)) * 31);
        }

        public String toString() {
            boolean enabled = this.enabled;
            Set<Pair<AuditCategory, Set<AuditOutcome>>> set = this.categorySettings;
            int maxLogSizeMb = this.maxLogSizeMb;
            StringBuilder sb = new StringBuilder("Config(isAuditLoggingEnabled=");
            sb.append(enabled);
            sb.append(", categorySettings=");
            sb.append(set);
            sb.append(", auditLogMaxFileSizeMb=");
            sb.append(maxLogSizeMb);
            sb.append(")");
            return sb.toString();
        }

        public Config(boolean enabled, Set<? extends Pair<? extends AuditCategory, ? extends Set<? extends AuditOutcome>>> categorySettings, int maxLogSizeMb) {
            Intrinsics.checkNotNullParameter(categorySettings, "categorySettings");
            this.enabled = enabled;
            this.categorySettings = (Set<Pair<AuditCategory, Set<AuditOutcome>>>) (Set) categorySettings;
            this.maxLogSizeMb = maxLogSizeMb;
        }

        /**
         * Here a set mask bit chooses the class default instead: 1 means enabled true, 2 the
         * default category settings, and 4 the 2 MB size.
         */
        public /* synthetic */ Config(boolean enabled, Set set, int maxLogSizeMb, int mask, DefaultConstructorMarker defaultConstructorMarker) {
            this((mask & 1) != 0 ? true : enabled, (mask & 2) != 0 ? AuditLogSettings.COMPANION.getDefaultCategorySettings() : set, (mask & 4) != 0 ? AuditLogSettings.DEFAULT_MAX_LOG_SIZE_MB : maxLogSizeMb);
        }
    }

    /**
     * Static access to the shared constants through the single COMPANION instance; Config's
     * defaulting constructor uses it for the default category settings.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Map<AuditCategory, String> getCategoryFilters() {
            return AuditLogSettings.CATEGORY_FILTERS;
        }

        public final Set<Pair<AuditCategory, Set<AuditOutcome>>> getDefaultCategorySettings() {
            return AuditLogSettings.DEFAULT_CATEGORY_SETTINGS;
        }

        public final SettingsKey getAuditSection() {
            return AuditLogSettings.AUDIT_SECTION;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
