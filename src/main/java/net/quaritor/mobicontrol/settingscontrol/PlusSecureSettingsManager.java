/*
 * Writes Global, Secure and System settings directly through Settings.*.putString, and writes any
 * settings table by a content-provider insert. Global and System writes first call grant() on the
 * write-settings permission handler; Secure and URI writes do not. The Secure, URI and System
 * write methods are final, so subclasses can change only the Global path.
 */
package net.quaritor.mobicontrol.settingscontrol;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permissions.PermissionHandler;

public class PlusSecureSettingsManager extends GenericSecureSettingsManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlusSecureSettingsManager.class);

    /**
     * Column names of a settings table row, used to build the ContentValues that writeSetting
     * inserts.
     */
    private static final String NAME_KEY = "name";
    private static final String VALUE_KEY = "value";

    private static final String LOGGER_PACKAGE_NAME_FORMATTER_CALLED_WITH_COMMAND_AND_VALUE = "called with command: {} and value: {}";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_COMMAND_AND_RESULT = "command: {} result: {}";

    private final Context                  context;
    private final PermissionHandler writeSettingsPermissionManager;

    /**
     * Creates the settings manager.
     *
     * @param context the context
     * @param writeSettingsPermissionManager permission manager
     */
    @Inject
    public PlusSecureSettingsManager(Context context,
                                     @Named("write_settings") PermissionHandler writeSettingsPermissionManager) {
        super(context);
        this.context = context;
        this.writeSettingsPermissionManager = writeSettingsPermissionManager;
    }

    @Override
    public boolean writeGlobalSetting(String command, String value) {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_CALLED_WITH_COMMAND_AND_VALUE, command, value);
        // grant() runs before every write, whether or not the permission is already held, and its
        // outcome is not checked. Only the putString result decides the return value.
        writeSettingsPermissionManager.grant();
        final boolean result = Settings.Global.putString(context.getContentResolver(), command, value);
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_COMMAND_AND_RESULT, command, result);
        return result;
    }

    @Override
    public final boolean writeSecureSetting(final String command, final String value) {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_CALLED_WITH_COMMAND_AND_VALUE, command, value);
        final boolean result = Settings.Secure.putString(context.getContentResolver(), command, value);
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_COMMAND_AND_RESULT, command, result);
        return result;
    }

    @Override
    public final boolean writeSetting(final String uri, final String command, final String value) {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_CALLED_WITH_COMMAND_AND_VALUE, command, value);
        Uri contentUri = Uri.parse(uri);
        final ContentValues values = new ContentValues();
        values.put(NAME_KEY, command);
        values.put(VALUE_KEY, value);
        // Reports whether insert returned a row URI; exceptions from the resolver
        // propagate.
        final Uri inserted = context.getContentResolver().insert(contentUri, values);
        return inserted != null;
    }

    @Override
    public final boolean writeSystemSetting(String command, String value) {
        // Grants first, then uses the base class's plain putString write.
        writeSettingsPermissionManager.grant();
        return super.writeSystemSetting(command, value);
    }
}
