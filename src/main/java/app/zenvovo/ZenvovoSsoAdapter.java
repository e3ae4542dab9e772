package app.zenvovo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The authenticator of native shared device users: the Zenvovo identity app, reached through the
 * connection that IdentityProviderModule maps to its code.
 */
public class ZenvovoSsoAdapter implements AuthenticatorLifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZenvovoSsoAdapter.class);

    private final Context context;
    private final AuthenticatorPackageManager packageManager;
    private final Map<Integer, ZenvovoConnection> connections;

    @Inject
    public ZenvovoSsoAdapter(Context context, AuthenticatorPackageManager packageManager,
                             @AdapterMapQualifier Map<Integer, ZenvovoConnection> connections) {
        this.context = context;
        this.packageManager = packageManager;
        this.connections = connections;
    }

    /**
     * Connects to the authenticator's service where the app is installed; otherwise nothing
     * happens until it is.
     */
    @Override
    public void initialize() {
        if (!packageManager.isInstalled(AuthenticatorType.ZENVOVO)) {
            LOGGER.info("Authenticator {} not installed, not connecting", AuthenticatorType.ZENVOVO.getPkgName());
            return;
        }
        ZenvovoConnection connection = connections.get(AuthenticatorType.ZENVOVO.getValue());
        if (connection != null) {
            connection.connect();
        }
    }

    /**
     * Opens the authenticator app for the user to sign in, connected to its service.
     */
    @Override
    public void start() throws ZenvovoException {
        if (!packageManager.isInstalled(AuthenticatorType.ZENVOVO)) {
            throw new PackageNotInstalledException(AuthenticatorType.ZENVOVO.getPkgName());
        }
        initialize();
        Intent intent = packageManager.getLaunchIntent(AuthenticatorType.ZENVOVO);
        if (intent == null) {
            throw new ZenvovoException("The authenticator has no launcher screen");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new ZenvovoException("Failed to open the authenticator", e);
        }
    }
}
