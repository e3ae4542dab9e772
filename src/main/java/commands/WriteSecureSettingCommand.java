/*
 * Script command that writes one device setting. The first argument picks the scope: -sec, -sys or
 * -glo in any case, for secure, system or global settings, followed by the name and the value. Any
 * other first argument is passed through as the scope itself to the manager's generic write. Fewer
 * than three arguments give NOT_EXECUTABLE without writing anything; otherwise the manager's
 * boolean maps to OK or FAILED.
 */
package commands;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settingscontrol.SecureSettingsManager;

import app.script.CommandRunner;
import app.script.ScriptResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteSecureSettingCommand implements CommandRunner {
    public static final String COMMAND_NAME = "writesecuresetting";

    public static final int SCOPE_INDEX = 0;
    public static final int NAME_INDEX = 1;
    public static final int VALUE_INDEX = 2;

    private static final int MIN_ARG_COUNT = 3;
    public static final String SECURE_SUFFIX = "-sec";
    public static final String SYSTEM_SUFFIX = "-sys";
    public static final String GLOBAL_SUFFIX = "-glo";

    private static final Logger LOG = LoggerFactory.getLogger(WriteSecureSettingCommand.class);

    private final SecureSettingsManager settingsManager;

    @Inject
    public WriteSecureSettingCommand(SecureSettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    @Override
    public ScriptResult execute(String[] params) {
        // Arguments after the third are ignored.
        if (params == null || params.length < MIN_ARG_COUNT) {
            LOG.debug("please provide setting key for setting that you want to modify");
            return ScriptResult.NOT_EXECUTABLE;
        }

        boolean result = SettingScope
                .forCode(params[SCOPE_INDEX])
                .execute(settingsManager, params);

        return result ? ScriptResult.OK : ScriptResult.FAILED;
    }

    /**
     * Each constant carries its own write call, so adding a scope means adding a constant with a
     * code and an execute body.
     */
    private enum SettingScope {
        SECURE(SECURE_SUFFIX) {
            @Override
            protected boolean execute(SecureSettingsManager manager, String[] params) {
                return manager.writeSecureSetting(params[NAME_INDEX], params[VALUE_INDEX]);
            }
        },
        SYSTEM(SYSTEM_SUFFIX) {
            @Override
            protected boolean execute(SecureSettingsManager manager, String[] params) {
                return manager.writeSystemSetting(params[NAME_INDEX], params[VALUE_INDEX]);
            }
        },
        GLOBAL(GLOBAL_SUFFIX) {
            @Override
            protected boolean execute(SecureSettingsManager manager, String[] params) {
                return manager.writeGlobalSetting(params[NAME_INDEX], params[VALUE_INDEX]);
            }
        },
        /**
         * The empty code also matches an empty first argument; this constant is the fallback for
         * unknown codes.
         */
        DEFAULT("") {
            @Override
            protected boolean execute(SecureSettingsManager manager, String[] params) {
                // Unlike the others, this passes the scope argument through, so "xyz name val"
                // calls writeSetting("xyz", "name", "val").
                return manager.writeSetting(params[SCOPE_INDEX], params[NAME_INDEX], params[VALUE_INDEX]);
            }
        };

        private final String code;

        /**
         * Never returns null: input that matches no code falls back to DEFAULT.
         */
        static SettingScope forCode(final String inputCode) {
            return getFromCode(inputCode);
        }

        private static SettingScope getFromCode(final String inputCode) {
            SettingScope[] eventSources = SettingScope.values();
            for (SettingScope source : eventSources) {
                // Scans in declaration order and compares ignoring case, so "-SYS" picks SYSTEM,
                // and a null input matches nothing.
                if (source.code.equalsIgnoreCase(inputCode)) {
                    return source;
                }
            }
            return DEFAULT;
        }

        SettingScope(final String code) {
            this.code = code;
        }

        protected abstract boolean execute(SecureSettingsManager manager, String[] params);
    }
}
