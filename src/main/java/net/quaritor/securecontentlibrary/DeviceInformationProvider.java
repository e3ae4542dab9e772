/*
 * Answers device information queries and accepts log messages from verified apps. Each query URI
 * is matched to an integer code, which picks both the permission the caller needs and the helper
 * that builds the cursor. initialize must run before queries, since it fills the code-to-helper
 * map, two of whose entries are injected helpers and the rest created there. insert turns
 * ContentValues into a custom log message on the message bus. delete removes nothing.
 */
package net.quaritor.securecontentlibrary;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import app.provider.UsageProviderBase;
import app.provider.NetworkStatsProvider;
import app.provider.AppSizeProvider;
import app.provider.RunningAppsProvider;
import app.provider.CellInfoProvider;

import app.messagebus.MessageBus;
import app.certificate.PackageSignatureVerifier;

import comm.messages.LogEventType;
import ds.message.LogLevel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import allowedapps.AppPermission;

import net.quaritor.VerifiedContentProvider;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInformationProvider extends VerifiedContentProvider {
    private static final String ANTIVIRUS_INFO = "antivirus_info";
    private static final int ANTIVIRUS_INFO_STATUS = 4;
    public static final String APP_NAME = "APP_NAME";
    static final String AUTHORITY = "net.quaritor.mobicontrol.deviceInfo";
    private static final String CELL_INFO = "cell_info";
    private static final int CELL_INFO_DATA = 14;
    private static final String CUSTOM_ATTRIBUTE_INFO = "custom_attribute_info";
    private static final int CUSTOM_ATTRIBUTE_INFO_STATUS = 12;
    private static final String DEVICE_INFO = "device_info";
    private static final int DEVICE_INFO_STATUS = 1;
    private static final int ENROLLMENT_STATUS = 2;
    private static final String ENROLLMENT_STATUS_INFO = "enrollment_status";
    private static final String HARDWARE_INFO = "hardware_info";
    private static final int HARDWARE_INFO_STATUS = 5;
    public static final String LOG_LEVEL = "LOG_LEVEL";
    private static final String MEMORY_INFO = "memory_info";
    private static final int MEMORY_INFO_DATA = 6;
    public static final String MESSAGE = "MESSAGE";
    private static final String NETWORK_INFO = "network_info";
    private static final int NETWORK_INFO_STATUS = 7;
    private static final String NETWORK_STATS = "network_stats";
    private static final int NETWORK_STATS_DATA = 9;
    private static final String PACKAGE_SIZE = "package_size";
    private static final int PACKAGE_SIZE_STATUS = 10;
    private static final ImmutableMap<Integer, AppPermission> PERMISSION_MAP;
    private static final String PROCESS_STATS = "process_stats";
    private static final int PROCESS_STATS_DATA = 13;
    private static final String SUPPORT_INFO = "support_information";
    private static final int SUPPORT_INFORMATION_STATUS = 3;
    private static final String TELEPHONY_INFO = "telephony_info";
    private static final int TELEPHONY_INFO_STATUS = 8;
    private static final String USAGE_HISTORY = "usage_history";
    private static final int USAGE_HISTORY_STATUS = 11;
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceInformationProvider.class);
    /**
     * Keyed by the same codes the URI matcher returns; filled once in initialize and read by
     * query.
     */
    private final Map<Integer, InfoCursorProvider> contentProviders = new ConcurrentHashMap<>();
    @Inject
    private CellInfoProvider cellInfoContentProviderHelper;
    @Inject
    private MessageBus messageBus;
    @Inject
    private UsageProviderBase usageHistoryContentProviderHelper;
    @Inject
    private PackageSignatureVerifier verifier;

    // Permission the caller needs for each matched URI code
    static {
        // Every code registered in the matcher has an entry here; a new path needs one too, or
        // query would pass null to isVerifiedCaller.
        ImmutableMap<Integer, AppPermission> permissions = ImmutableMap.<Integer, AppPermission>builder().put(DEVICE_INFO_STATUS, AppPermission.DEVICE_INFO).put(ENROLLMENT_STATUS, AppPermission.DEVICE_INFO).put(SUPPORT_INFORMATION_STATUS, AppPermission.DEVICE_INFO).put(ANTIVIRUS_INFO_STATUS, AppPermission.DEVICE_INFO).put(HARDWARE_INFO_STATUS, AppPermission.HARDWARE_INFO).put(MEMORY_INFO_DATA, AppPermission.DEVICE_INFO).put(NETWORK_INFO_STATUS, AppPermission.NETWORK_INFO).put(TELEPHONY_INFO_STATUS, AppPermission.NETWORK_INFO).put(NETWORK_STATS_DATA, AppPermission.USAGE_INFO).put(PACKAGE_SIZE_STATUS, AppPermission.PACKAGE_INFO).put(USAGE_HISTORY_STATUS, AppPermission.USAGE_INFO).put(CUSTOM_ATTRIBUTE_INFO_STATUS, AppPermission.CUSTOM_ATTRIBUTE_INFO).put(PROCESS_STATS_DATA, AppPermission.USAGE_INFO).put(CELL_INFO_DATA, AppPermission.NETWORK_INFO).build();
        PERMISSION_MAP = permissions;
    }

    /**
     * Parses the text as an integer and maps it with LogLevel.fromInt. Any non-numeric value,
     * including the empty string insert uses when LOG_LEVEL is absent, throws
     * NumberFormatException, which is logged and gives INFO.
     */
    private static LogLevel getLogLevel(String value) {
        LogLevel logLevel = LogLevel.INFO;
        try {
            return LogLevel.fromInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            LOGGER.error("received wrong log level: {}", value, e);
            return logLevel;
        }
    }

    /**
     * Built on every call from getAuthority, so a subclass's authority applies; fourteen paths map
     * to their codes.
     */
    private UriMatcher getUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(), DEVICE_INFO, DEVICE_INFO_STATUS);
        uriMatcher.addURI(getAuthority(), ENROLLMENT_STATUS_INFO, ENROLLMENT_STATUS);
        uriMatcher.addURI(getAuthority(), SUPPORT_INFO, SUPPORT_INFORMATION_STATUS);
        uriMatcher.addURI(getAuthority(), ANTIVIRUS_INFO, ANTIVIRUS_INFO_STATUS);
        uriMatcher.addURI(getAuthority(), HARDWARE_INFO, HARDWARE_INFO_STATUS);
        uriMatcher.addURI(getAuthority(), MEMORY_INFO, MEMORY_INFO_DATA);
        uriMatcher.addURI(getAuthority(), NETWORK_INFO, NETWORK_INFO_STATUS);
        uriMatcher.addURI(getAuthority(), TELEPHONY_INFO, TELEPHONY_INFO_STATUS);
        uriMatcher.addURI(getAuthority(), NETWORK_STATS, NETWORK_STATS_DATA);
        uriMatcher.addURI(getAuthority(), PACKAGE_SIZE, PACKAGE_SIZE_STATUS);
        uriMatcher.addURI(getAuthority(), USAGE_HISTORY, USAGE_HISTORY_STATUS);
        uriMatcher.addURI(getAuthority(), CUSTOM_ATTRIBUTE_INFO, CUSTOM_ATTRIBUTE_INFO_STATUS);
        uriMatcher.addURI(getAuthority(), PROCESS_STATS, PROCESS_STATS_DATA);
        uriMatcher.addURI(getAuthority(), CELL_INFO, CELL_INFO_DATA);
        return uriMatcher;
    }

    private void sendLogMessage(String message, String logLevel, String appName) {
        // The app name prefixes the text: app name "Notes" and message "low battery" become
        // "Notes: low battery", and an empty app name leaves ": low battery".
        this.messageBus.send(DsMessage.create(String.format("%s: %s", appName, message), LogEventType.CUSTOM_MESSAGE, getLogLevel(logLevel)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing: it logs, runs the signature verifier on the URI, and reports zero rows.
        LOGGER.warn("Delete called for {}", uri);
        this.verifier.verifyCallerSignature(uri);
        return 0;
    }

    String getAuthority() {
        return AUTHORITY;
    }

    @Override // net.quaritor.VerifiedContentProvider
    protected void initialize() {
        // The two injected helpers put below must be non-null here, because ConcurrentHashMap
        // rejects null values.
        super.initialize();
        this.contentProviders.put(DEVICE_INFO_STATUS, new DeviceIdentityProvider());
        this.contentProviders.put(ENROLLMENT_STATUS, new EnrollmentProvider());
        this.contentProviders.put(SUPPORT_INFORMATION_STATUS, new SupportInfoProvider());
        this.contentProviders.put(ANTIVIRUS_INFO_STATUS, new AntivirusInfoProvider());
        this.contentProviders.put(HARDWARE_INFO_STATUS, new HardwareInfoProvider());
        this.contentProviders.put(MEMORY_INFO_DATA, new StorageInfoProvider());
        this.contentProviders.put(NETWORK_INFO_STATUS, new NetworkInfoProvider());
        this.contentProviders.put(TELEPHONY_INFO_STATUS, new TelephonyInfoProvider());
        this.contentProviders.put(NETWORK_STATS_DATA, new NetworkStatsProvider());
        this.contentProviders.put(PACKAGE_SIZE_STATUS, new AppSizeProvider());
        this.contentProviders.put(USAGE_HISTORY_STATUS, this.usageHistoryContentProviderHelper);
        this.contentProviders.put(CUSTOM_ATTRIBUTE_INFO_STATUS, new CustomAttributeProvider());
        this.contentProviders.put(PROCESS_STATS_DATA, new RunningAppsProvider());
        this.contentProviders.put(CELL_INFO_DATA, this.cellInfoContentProviderHelper);
        // Dependencies are injected into each helper only after every helper is registered.
        for (InfoCursorProvider infoCursorProvider : this.contentProviders.values()) {
            infoCursorProvider.injectDependencies();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Locks on the provider, so log messages are sent one at a time.
        synchronized (this) {
            if (!isVerifiedCaller(AppPermission.SEND_LOG_MESSAGE)) {
                return null;
            }
            // Missing keys become empty strings, so the message is still sent with an empty part
            // and, for the level, INFO.
            String message = contentValues.containsKey(MESSAGE) ? contentValues.getAsString(MESSAGE) : "";
            String logLevel = contentValues.containsKey(LOG_LEVEL) ? contentValues.getAsString(LOG_LEVEL) : "";
            String appName = contentValues.containsKey(APP_NAME) ? contentValues.getAsString(APP_NAME) : "";
            LOGGER.debug("got log message: {} with level: {}, from: {}", message, logLevel, appName);
            sendLogMessage(message, logLevel, appName);
            LOGGER.debug("message sent: {}", message);
            // The same marker URI is returned for every verified insert.
            return Uri.parse("uri");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        LOGGER.debug("Starting CP query for {}", uri);
        int match = getUriMatcher().match(uri);
        LOGGER.debug("URI Matching found: {}", Integer.valueOf(match));
        // NO_MATCH is tested first, so the permission map is only read for a known code; for
        // example network_stats gives code 9, which needs USAGE_INFO.
        if (match == UriMatcher.NO_MATCH || !isVerifiedCaller(PERMISSION_MAP.get(Integer.valueOf(match)))) {
            return null;
        }
        LOGGER.debug("Executing query");
        // A missing helper, such as when initialize has not run, is logged and gives a null
        // cursor.
        InfoCursorProvider infoCursorProvider = this.contentProviders.get(Integer.valueOf(match));
        if (infoCursorProvider != null) {
            // Only selection and its arguments reach the helper; projection and sort order are
            // ignored.
            return infoCursorProvider.queryCursor(selection, selectionArgs);
        }
        LOGGER.error("ContentProviderHelper not found: {}", Integer.valueOf(match));
        return null;
    }
}
