/*
 * Builds the hex-encoded AuthData entry from the stored authentication type, a request encrypted
 * by AuthenticationEncoder, and that encoder's salt. buildAuthData reads the auth type,
 * createAuthRequest collects the matching secrets from the enrollment manager, getAuthInfo
 * encrypts them, and encodeAuthData concatenates the hex of the type byte, the salt and the
 * ciphertext. add writes the result only when it is non-empty and the stored server version
 * compares below 15.6. The item is also part of partial snapshots.
 */
package device.snapshot;

import app.agent.EnrollmentManager;
import app.auth.AuthPreferences;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.remotecontrol.ServerVersionStore;
import app.util2.StringUtils;
import app.util2.CharArrayCollector;
import app.util2.KeyValueStore;
import app.util2.Password;
import app.version.SyveTroAppInfo;
import com.google.inject.Inject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.DataflowAnomalyAnalysis")
public final class AuthDataItem extends SnapshotItem {

    /**
     * Auth type codes as stored by AuthPreferences; 1, 4 and 5 have no case here and fall into the
     * warning branch of createAuthRequest.
     */
    public static final int AUTH_TYPE_CREDENTIALS = 0;
    public static final int AUTH_TYPE_CERTIFICATE = 2;
    public static final int AUTH_TYPE_NONE = 3;
    public static final int AUTH_TYPE_TOKEN = 6;

    /**
     * Exclusive upper bound for the server version: AuthData is written only for servers that
     * parse below 15.6.
     */
    private static final SyveTroAppInfo MAX_VERSION = SyveTroAppInfo.Companion.of(15, 6);

    public static final String AUTH_DATA_NAME = "AuthData";
    public static final String AUTH_DATA_KEY = "AuthData";

    public static final String SSO_URL_KEY = "SSO_URL";

    private static final Logger LOG = LoggerFactory.getLogger(AuthDataItem.class);

    /**
     * Holder object with no members, kept so the public static Companion field exists.
     */
    public static final Companion Companion = new Companion(null);

    private final EnrollmentManager agentManager;
    private final AuthenticationEncoder authenticationEncoder;
    private final AuthPreferences dsAuthenticationStorage;
    private final ServerVersionStore serverVersionPreference;

    @Inject
    public AuthDataItem(EnrollmentManager agentManager,
                        AuthenticationEncoder authenticationEncoder,
                        AuthPreferences dsAuthenticationStorage,
                        ServerVersionStore serverVersionPreference) {
        Intrinsics.checkNotNullParameter(agentManager, "agentManager");
        Intrinsics.checkNotNullParameter(authenticationEncoder, "authenticationEncoder");
        Intrinsics.checkNotNullParameter(dsAuthenticationStorage, "dsAuthenticationStorage");
        Intrinsics.checkNotNullParameter(serverVersionPreference, "serverVersionPreference");
        this.agentManager = agentManager;
        this.authenticationEncoder = authenticationEncoder;
        this.dsAuthenticationStorage = dsAuthenticationStorage;
        this.serverVersionPreference = serverVersionPreference;
    }

    @Override
    public void add(KeyValueStore items) {
        Intrinsics.checkNotNullParameter(items, "items");

        // The auth data is built, and any encryption attempted, before the version check, because
        // both conditions sit in one expression evaluated after this call.
        String authData = buildAuthData();
        // authData is empty only when the auth type is null or NONE; for any other type, type and
        // salt hex are always present even if the encrypted part is empty.
        if (authData.length() > 0 && isServerVersionSupported()) {
            items.putString(AUTH_DATA_KEY, authData);
        }
    }

    /**
     * Returns an empty array when there is nothing to encrypt or encryption throws, so
     * encodeAuthData always gets a non-null array.
     */
    private byte[] getAuthInfo(CharArrayCollector authRequest) {
        byte[] authInfo = new byte[0];

        // Skips the encoder entirely when no credential was collected, for example for an unknown
        // type or a missing password.
        if (!authRequest.toCharArrays().isEmpty()) {
            try {
                byte[] encrypted = authenticationEncoder.encrypt(authRequest);
                Intrinsics.checkNotNullExpressionValue(encrypted, "encrypt(...)");
                authInfo = encrypted;
            } catch (Exception e) {
                // a failure here must not prevent the rest of the snapshot from being sent
                LOG.error("getAuthInfo failed", e);
            }
        }
        return authInfo;
    }

    private String buildAuthData() {

        Integer authTypeCandidate = dsAuthenticationStorage.getAuthType();
        String authData = "";
        // A null type means nothing was stored; NONE means authentication is off; both yield the
        // empty string, which add then skips.
        if (authTypeCandidate != null && authTypeCandidate != AUTH_TYPE_NONE) {
            Intrinsics.checkNotNull(authTypeCandidate);
            int authType = authTypeCandidate;
            CharArrayCollector authRequest = createAuthRequest(authType);
            byte[] authInfo = getAuthInfo(authRequest);
            authData = encodeAuthData(authType, authInfo);
        }
        return authData;
    }

    /**
     * Each type adds only the secrets it needs, in a fixed order the encoder writes sequentially:
     * credentials give user name then password, certificate gives the password alone, token gives
     * the token text alone.
     */
    private CharArrayCollector createAuthRequest(int authType) {
        CharArrayCollector authRequest = new CharArrayCollector();

        switch (authType) {
            case AUTH_TYPE_CREDENTIALS:
                String username = agentManager.getUserName();
                Password password = agentManager.getPendingTask();
                // Credentials are added only as a complete pair; if either part is missing or
                // empty the request stays empty and no ciphertext is produced.
                if (password != null && !password.isEmpty() && username.length() > 0) {
                    authRequest.addText(username);
                    authRequest.addParameter(password);
                }
                break;

            case AUTH_TYPE_CERTIFICATE:
                Password finalPassword = agentManager.getPendingTask();
                if (finalPassword != null && !finalPassword.isEmpty()) {
                    authRequest.addParameter(finalPassword);
                }
                break;

            case AUTH_TYPE_TOKEN:
                String authData = agentManager.getAuthData();
                if (authData != null && authData.length() != 0) {
                    authRequest.addText(authData);
                }
                break;

            default:
                LOG.warn("Unknown authentication type - unsupported auth type {{}}", authType);
                break;
        }
        return authRequest;
    }

    private boolean isServerVersionSupported() {
        String serverVersion = serverVersionPreference.getServerVersion();

        SyveTroAppInfo.Companion companion = SyveTroAppInfo.Companion;
        Intrinsics.checkNotNull(serverVersion);
        // The stored version string is split on dots before comparison; a null stored version
        // makes checkNotNull throw rather than return false.
        return companion.parse(serverVersion, "\\.").compareTo(MAX_VERSION) < 0;
    }

    private String encodeAuthData(int authType, byte[] info) {
        // Layout is typeHex + saltHex + infoHex; for example a token type gives the hex of the
        // single byte 6, then the hex of the 8 salt bytes, then the ciphertext hex, and with an
        // empty ciphertext only the first two parts remain.
        String authData = new StringBuilder(info.length * 2)
                .append(StringUtils.toHex(new byte[]{(byte) authType}))
                .append(StringUtils.toHex(authenticationEncoder.getSalt()))
                .append(StringUtils.toHex(info)).toString();
        Intrinsics.checkNotNullExpressionValue(authData, "toString(...)");
        return authData;
    }

    @Override
    public String getName() {
        return AUTH_DATA_NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Unlike most items here, AuthData is sent with partial snapshots as well.
        return true;
    }

    /**
     * Empty companion; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
