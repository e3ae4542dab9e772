/*
 * Exposes Wi-Fi control as named operations that return Cursors. The constructor fills a map from
 * operation-name strings to OperationFunction objects, and query looks up the name and runs the
 * match. insert handles only "add_network": it builds settings from ContentValues, updates or adds
 * the profile, then enables auto-join and connects. Results are packed into MatrixCursors by the
 * shared CursorFactory, most as a single "boolean_action_result" row, and add, update and delete
 * outcomes are sent to WifiEventReporter.
 */
package app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.common.configuration.wifi.AndroidWifiSettings;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.ui.wifi.ApConfigurationDialogHelper;
import net.quaritor.mobicontrol.wifi.WiFiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.featurecontrol.RestrictionLevel;
import app.settings.SettingsStorage;
import certificate.CertificateMetadata;
import wifi.WifiController;
import wifi.WifiEventReporter;
import wifi.WifiInfo2;
import wifi.WifiNetworkInfo;
import wifi.WifiOperation;
import wifi.WifiSecurityType;
import wifi.WifiSettingsStore;
import wifi.WifiStateProvider;
import wifi.android.AndroidWifiSettingsBuilder;

public class WifiOperationHandler implements OperationHandler {

    private static final Logger logger = LoggerFactory.getLogger(WifiOperationHandler.class);

    /**
     * Output column names used by the cursors below; each column array lists them in the order its
     * rows are filled.
     */
    private static final String ssidKey = "ssid";
    private static final String securityTypeKey = "security_type";
    private static final String identityKey = "identity";
    private static final String anonymousIdentityKey = "anonymous_identity";
    private static final String networkIdKey = "network_id";
    private static final String eapMethodKey = "eap_method";
    private static final String phase2MethodKey = "phase2_method";
    private static final String isConnectedKey = "is_connected";
    private static final String capabilitiesKey = "capabilities";
    private static final String signalKey = "signal";
    private static final String issuerDnKey = "issuer_dn";
    private static final String isManagedKey = "is_managed";
    private static final String certificateNameKey = "certificate_name";
    private static final String serialNumberKey = "serial_number";
    private static final String currentSsidKey = "current_ssid";

    /**
     * Returns the shared array itself, so every certificate cursor gets this same column list.
     */
    public static final String[] getCertificateColumns() {
        return certificateColumns;
    }

    /**
     * This order must match the row built in certificateCursor: alias, then serial number, then
     * issuer DN.
     */
    private static final String[] certificateColumns = {
            certificateNameKey, serialNumberKey, issuerDnKey
    };

    private final WifiController wifiManager;
    private final ApConfigurationDialogHelper apConfigurationHelper;
    private final SettingsStorage settingsStorage;
    private final WifiSettingsStore wifiSettingsStorage;
    private final WifiEventReporter wifiMessageHandler;
    /**
     * Filled once in the constructor and only read afterwards; the keys are the operation-name
     * constants at the end of the class.
     */
    private final Map<String, OperationFunction> operations;

    @Inject
    public WifiOperationHandler(WifiController wifiController,
                                ApConfigurationDialogHelper apConfigurationDialogHelper,
                                SettingsStorage settingsStorage,
                                WifiSettingsStore wifiSettingsStorage,
                                WifiEventReporter wifiMessageHandler) {
        this.wifiManager = wifiController;
        this.apConfigurationHelper = apConfigurationDialogHelper;
        this.settingsStorage = settingsStorage;
        this.wifiSettingsStorage = wifiSettingsStorage;
        this.wifiMessageHandler = wifiMessageHandler;

        // Any name without an entry here, "add_network" included, makes query log an error and
        // return null.
        operations = new HashMap<>();
        // CursorOperation wrappers discard the args array, so arguments sent with these names are
        // ignored.
        operations.put(disconnectNetworkOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return disconnectWifi();
                    }
                }));
        operations.put(getCaCertificateOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return getCaCertificates();
                    }
                }
        ));
        operations.put(getUserCertificateOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return getUserCertificates();
                    }
                }
        ));
        operations.put(isWifiEnabledOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return isWifiEnabled();
                    }
                }
        ));
        // enable_wifi, remove_network, enable_network and disable_network need their arguments, so
        // they implement OperationFunction directly instead of going through CursorOperation.
        operations.put(enableWifiOp, new OperationFunction() {
            @Override
            public final Cursor execute(String[] args) {
                return setWifiEnabled(args);
            }
        });
        operations.put(removeNetworkOp, new OperationFunction() {
            @Override
            public final Cursor execute(String[] args) {
                return removeNetwork(args);
            }
        });
        operations.put(reconnectNetworkOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return reconnect();
                    }
                }
        ));
        operations.put(currentSsidOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return getCurrentSsid();
                    }
                }
        ));
        operations.put(enableNetworkOp, new OperationFunction() {
            @Override
            public final Cursor execute(String[] args) {
                return enableNetwork(args);
            }
        });
        operations.put(disableNetworkOp, new OperationFunction() {
            @Override
            public final Cursor execute(String[] args) {
                return disableNetwork(args);
            }
        });
        operations.put(scanResultsOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return getScanResults();
                    }
                }
        ));
        operations.put(startScanOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return startScan();
                    }
                }
        ));
        operations.put(getConfiguredNetworksOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return getConfiguredNetworks();
                    }
                }
        ));
        operations.put(getWifiManagementStateOp, new CursorOperation(
                new CursorGetter() {
                    public Cursor read() {
                        return getWifiManagementFeatureState();
                    }
                }
        ));
    }

    /**
     * Updates the given existing profile; a negative id is treated as failure and not reported,
     * while an id of 0 or more is reported as WIFI_UPDATE with the SSID.
     */
    public void updateNetwork(AndroidWifiSettings settings, WifiStateProvider confToUpdate) {
        int networkId = wifiManager.updateNetwork(settings, confToUpdate);

        if (networkId >= 0) {
            wifiMessageHandler.notifyConfigResult(WifiOperation.WIFI_UPDATE, settings.getSsid(), networkId);
        }
    }

    /**
     * Both an unknown name and a found operation that returns a null cursor end at the same error
     * log and return null.
     */
    @Override
    public Cursor query(String operationName, String[] args) {
        final OperationFunction operation = operations.get(operationName);

        if (operation != null) {
            final Cursor result = operation.execute(args);

            if (result != null) {
                return result;
            }
        }

        logger.error("path not found: {}", operationName);
        return null;
    }

    /**
     * Any operation other than add_network only logs an error. A missing ssid or password becomes
     * an empty string, and a missing security type becomes mode 0.
     */
    @Override
    public void insert(String operationName, ContentValues contentValues) {
        if (operationName.equals(addNetworkOp)) {
            String ssid = contentValues.getAsString(ssidInputKey);
            if (ssid == null) {
                ssid = emptyString;
            }
            String password = contentValues.getAsString(passwordInputKey);
            if (password == null) {
                password = emptyString;
            }
            final Integer securityTypeValue = contentValues.getAsInteger(securityTypeInputKey);
            final int mode = securityTypeValue != null ? securityTypeValue : 0;

            final AndroidWifiSettingsBuilder builder = new AndroidWifiSettingsBuilder();
            final WifiSecurityType securityType = WifiSecurityType.byMode(mode);

            // Only in EAP mode are extra fields copied from the values by WifiSettingsMapper; that
            // happens before the security type, SSID and password are set on the builder.
            if (mode == WifiSecurityType.EAP.getMode()) {
                WifiSettingsMapper.applyValues(contentValues, builder);
            }

            builder.withWifiSecurity(securityType).withSsid(ssid).withPassword(password);

            final AndroidWifiSettings settings = builder.build();

            // The lookup uses the SSID from the built settings; isWifiEnabled on the found entry
            // chooses between updating it and adding a new profile.
            WifiStateProvider foundNetwork = wifiManager.findNetwork(settings.getSsid());
            if (foundNetwork.isWifiEnabled()) {
                updateNetwork(settings, foundNetwork);
            } else {
                addNetwork(settings);
            }

            // Auto-join and connect run after either branch, even when the add or update produced
            // a negative id.
            wifiManager.setAutoJoin(settings.getSsid(), true);
            wifiManager.connect();
        } else {
            logger.error("path not found: " + operationName);
        }
    }

    /**
     * Reports WIFI_ADD only when addNetwork2 returns a non-negative id.
     */
    public void addNetwork(AndroidWifiSettings settings) {
        int networkId = wifiManager.addNetwork2(settings);

        if (networkId >= 0) {
            wifiMessageHandler.notifyConfigResult(WifiOperation.WIFI_ADD, settings.getSsid(), networkId);
        }
    }

    /**
     * Null args give false without touching Wi-Fi; an empty array falls back to an empty SSID, and
     * the cursor carries removeNetworkBySsid's result.
     */
    public final Cursor disableNetwork(String[] args) {
        if (args == null)
            return cursorFactory.booleanCursor(false);
        String networkSsid = firstOrNull(args);
        if (networkSsid == null) {
            networkSsid = "";
        }
        return cursorFactory.booleanCursor(this.wifiManager.removeNetworkBySsid(networkSsid));
    }

    public final Cursor disconnectWifi() {
        return cursorFactory.booleanCursor(this.wifiManager.disconnect());
    }

    /**
     * The first argument is the SSID and the second is the auto-join flag. For example, {"Home",
     * "true"} turns auto-join on, while {"Home", "yes"} or {"Home"} turns it off, because anything
     * other than exact "true" or "false" keeps the default false.
     */
    public final Cursor enableNetwork(String[] args) {
        if (args == null)
            return cursorFactory.booleanCursor(false);

        String ssid = firstOrNull(args);
        if (ssid == null) {
            ssid = "";
        }
        String action = getOrNull(args, 1);
        boolean networkAction = false;
        if (action != null) {
            Boolean parsedAction = toBooleanStrictOrNull(action);
            if (parsedAction != null) {
                networkAction = parsedAction;
            }
        }
        return cursorFactory.booleanCursor(this.wifiManager.setAutoJoin(ssid, networkAction));
    }

    /**
     * Only an exact "true" or "false" reaches setWifiEnabled2; null args, an empty array or text
     * such as "TRUE" answer false and leave Wi-Fi unchanged.
     */
    public final Cursor setWifiEnabled(String[] args) {
        if (args == null)
            return cursorFactory.booleanCursor(false);
        String action = firstOrNull(args);
        if (action != null) {
            Boolean status = toBooleanStrictOrNull(action);
            if (status != null)
                return cursorFactory.booleanCursor(wifiManager.setWifiEnabled2(status.booleanValue()));
        }
        return cursorFactory.booleanCursor(false);
    }

    public final Cursor getCaCertificates() {
        return cursorFactory.certificateCursor(apConfigurationHelper.getCaCertificates());
    }

    /**
     * Builds one row per profile from getProfiles, with values placed by position under
     * configuredNetworkColumns.
     */
    public final Cursor getConfiguredNetworks() {
        // The saved SSIDs are copied into a list once, and every row's membership test uses that
        // snapshot.
        List<String> savedSsids = new ArrayList<>(wifiSettingsStorage.getSavedSsidList());

        final MatrixCursor matrixCursor = new MatrixCursor(configuredNetworkColumns);
        for (WifiNetworkInfo network : wifiManager.getProfiles()) {
            // Position decides the column. getIdentity2 fills identity, getBssid fills
            // anonymous_identity, getAuthAlgorithm fills eap_method, getStatus3 fills
            // phase2_method and isAllowed fills is_connected. For example, a profile SSID written
            // with quotes as "Office" matches a stored Office.
            matrixCursor.addRow(new String[] {
                    network.getSsid(),  WiFiUtils.toSecurityType(network).toString(),
                    String.valueOf(this.wifiManager.isAllowed(network)),
                    String.valueOf(network.getNetworkId()),
                    network.getIdentity2(), network.getBssid(), String.valueOf(network.getAuthAlgorithm()),
                    String.valueOf(network.getStatus3()),
                    // a network is managed when its unquoted SSID is among the stored SSIDs
                    String.valueOf(savedSsids.contains(network.getSsid().replace("\"", "")))
            });
        }

        return matrixCursor;
    }

    public final Cursor getCurrentSsid() {
        return cursorFactory.singleValueCursor(currentSsidKey, wifiManager.getCurrentSsid());
    }

    /**
     * For each network, ssid comes from getName, capabilities from the text of getDescription and
     * signal from getValue.
     */
    public final Cursor getScanResults() {
        final MatrixCursor matrixCursor = new MatrixCursor(scanResultColumns);
        for (WifiInfo2 network : this.wifiManager.getNetworks()) {
            matrixCursor.addRow(new String[] { network.getName(), network.getDescription().toString(), String.valueOf(network.getValue()) });
        }

        return matrixCursor;
    }

    public final Cursor getUserCertificates() {
        return cursorFactory.certificateCursor(this.apConfigurationHelper.getUserCertificates());
    }

    /**
     * Reads the stored DisableWifiManagement feature value; when none is stored, or() supplies the
     * ALLOWED code instead.
     */
    public final Cursor getWifiManagementFeatureState() {
        Object featureState = settingsStorage.getValue(DeviceFeature.createKey("DisableWifiManagement")).getInteger()
                .or(Integer.valueOf(RestrictionLevel.ALLOWED.getCode()));

        // The Object is cast to Number, so both the fallback Integer and a stored integer convert;
        // the value goes back as text under a column of the same name.
        int restrictedConfigurationId = ((Number) featureState).intValue();
        return cursorFactory.singleValueCursor("DisableWifiManagement", String.valueOf(restrictedConfigurationId));
    }

    public final Cursor isWifiEnabled() {
        return cursorFactory.booleanCursor(this.wifiManager.isWifiOn());
    }

    public final Cursor reconnect() {
        return cursorFactory.booleanCursor(this.wifiManager.connect());
    }

    /**
     * Always answers true, whatever forgetNetwork returns. That outcome only appears in the
     * WIFI_DELETE report, as 0 for success or -1 otherwise, and the report is sent only while
     * isEnabled is true.
     */
    public Cursor removeNetwork(String[] args) {
        if (args == null)
            return cursorFactory.booleanCursor(false);
        String ssid = firstOrNull(args);
        if (ssid == null) {
            ssid = "";
        }

        final boolean statusChanged = this.wifiManager.forgetNetwork(this.wifiManager.findNetwork(ssid));

        if (this.wifiManager.isEnabled()) {
            this.wifiMessageHandler.notifyConfigResult(WifiOperation.WIFI_DELETE, ssid, statusChanged ? 0 : -1);
        }

        return cursorFactory.booleanCursor(true);
    }

    /**
     * Answers with isConnected as a boolean cursor; no other Wi-Fi call is made here.
     */
    public final Cursor startScan() {
        return cursorFactory.booleanCursor(this.wifiManager.isConnected());
    }

    /**
     * Returns null for an empty array instead of throwing; the array itself must be non-null,
     * which every caller checks first.
     */
    private static String firstOrNull(String[] args) {
        return args.length > 0 ? args[0] : null;
    }

    /**
     * Out-of-range indexes, negative ones included, give null; for example, {"Home"} with index 1
     * returns null.
     */
    private static String getOrNull(String[] args, int index) {
        return index >= 0 && index < args.length ? args[index] : null;
    }

    // only the exact texts "true" and "false" are accepted
    private static Boolean toBooleanStrictOrNull(String value) {
        // The comparison is case-sensitive, so "True" returns null; a null value also returns null
        // because equals is called on the literal.
        if ("true".equals(value)) {
            return Boolean.TRUE;
        }
        if ("false".equals(value)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Order matches the three values added per row in getScanResults.
     */
    private static final String[] scanResultColumns = new String[]{
            ssidKey, capabilitiesKey, signalKey
    };

    /**
     * Nine columns, whose order must match the nine values per row in getConfiguredNetworks.
     */
    private static final String[] configuredNetworkColumns =
            new String[]{ssidKey, securityTypeKey, isConnectedKey, networkIdKey, identityKey,
                    anonymousIdentityKey, eapMethodKey, phase2MethodKey, isManagedKey};

    /**
     * The private constructor makes this the only instance; the handler methods build all their
     * cursors through it.
     */
    public static final CursorFactory cursorFactory = new CursorFactory();

    /**
     * Each call builds a new MatrixCursor; the single-value forms have exactly one column and one
     * row.
     */
    public static final class CursorFactory {
        public final Cursor booleanCursor(boolean value) {
            // The boolean is stored as the text "true" or "false" under the column
            // boolean_action_result.
            return this.singleRowCursor("boolean_action_result", String.valueOf(value));
        }

        /**
         * An empty list gives a cursor with the three certificate columns and no rows.
         */
        private final Cursor certificateCursor(List<? extends CertificateMetadata> certificates) {
            MatrixCursor matrixCursor = new MatrixCursor(getCertificateColumns());

            for (CertificateMetadata cert : certificates) {
                matrixCursor.addRow(new String[] { cert.getAlias(), cert.getSerialNumber(), cert.getIssuerDn() });
            }

            return matrixCursor;
        }

        private final Cursor singleValueCursor(String key, String value) {
            return this.singleRowCursor(key, value);
        }

        private final Cursor singleRowCursor(String key, String value) {
            final MatrixCursor matrixCursor = new MatrixCursor(new String[]{key});
            matrixCursor.addRow(new String[]{value});

            return matrixCursor;
        }

        private CursorFactory() {
        }
    }

    /**
     * Adapts an argument-less CursorGetter to OperationFunction by ignoring the args passed to
     * execute.
     */
    public static final class CursorOperation implements OperationFunction {
        private final CursorGetter getter;

        public CursorOperation(CursorGetter getter) {
            this.getter = getter;
        }

        @Override
        public Cursor execute(String[] args) {
            return this.getter.read();
        }
    }

    public interface CursorGetter {
        Cursor read();
    }

    public interface OperationFunction {
        Cursor execute(String[] args);
    }

    /**
     * Default used by insert when the ssid or password value is missing.
     */
    private static final String emptyString = "";

    /**
     * The ssid_key, password_key and security_type_key names are input keys read from
     * ContentValues by insert; they are separate from the output column names.
     */
    public static final String securityTypeInputKey = "security_type_key";

    private static final String ssidInputKey = "ssid_key";

    private static final String passwordInputKey = "password_key";

    /**
     * Handled only by insert; it has no entry in the operations map.
     */
    private static final String addNetworkOp = "add_network";

    /**
     * These remaining names are the keys that query looks up in the operations map.
     */
    private static final String getConfiguredNetworksOp = "get_configured_networks";

    private static final String startScanOp = "start_scan";

    private static final String scanResultsOp = "scan_results";

    private static final String disableNetworkOp = "disable_network";

    private static final String enableNetworkOp = "enable_network";

    private static final String currentSsidOp = "current_ssid";

    private static final String reconnectNetworkOp = "reconnect_network";

    private static final String removeNetworkOp = "remove_network";

    private static final String enableWifiOp = "enable_wifi";

    private static final String isWifiEnabledOp = "is_wifi_enabled";

    private static final String getUserCertificateOp = "get_user_certificate";

    private static final String getCaCertificateOp = "get_ca_certificate";

    private static final String disconnectNetworkOp = "disconnect_network";

    private static final String getWifiManagementStateOp = "get_wifi_management_state";
}
