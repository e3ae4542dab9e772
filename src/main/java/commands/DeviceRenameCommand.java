/*
 * Handles the device-rename script command. A first argument equal to "-mapping", ignoring case,
 * routes to the name resolver's check. Any other first argument is taken as the new device name
 * and passed to the renamer. Both paths map the collaborator's boolean outcome to OK or FAILED,
 * and an empty argument array gives FAILED after logging.
 */
package commands;

import com.google.inject.Inject;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.script.CommandRunner;
import app.script.ScriptResult;
import device.control.DeviceNameResolver;
import device.control.DeviceRenamer;
import kotlin.text.StringsKt;

public final class DeviceRenameCommand implements CommandRunner {

    public static final String COMMAND_NAME = "devrename";

    public static final String MAPPING_OPTION = "-mapping";

    private static final int MIN_ARG_COUNT = 1;

    private static final int MAPPING_ARG_COUNT = 2;

    public static final Companion COMPANION = new Companion(null);

    private static final Logger LOG = LoggerFactory.getLogger(DeviceRenameCommand.class);

    private final DeviceRenamer deviceNameManager;

    private final DeviceNameResolver renameProcessor;


    @Inject
    public DeviceRenameCommand(DeviceRenamer deviceRenamer, DeviceNameResolver deviceRenamerProcessor) {
        Intrinsics.checkNotNullParameter(deviceRenamer, "deviceNameManager");
        Intrinsics.checkNotNullParameter(deviceRenamerProcessor, "deviceRenameProcessor");
        this.deviceNameManager = deviceRenamer;
        this.renameProcessor = deviceRenamerProcessor;
    }

    /**
     * Needs the option plus one more value. ["-mapping"] alone fails here, while ["-mapping", "x"]
     * returns OK only if the resolver's isAllowedName accepts "x". No renamer call is made on this
     * path.
     */
    private ScriptResult renameWithMapping(String[] arguments) {
        if (arguments.length < 2) {
            LOG.error("Missing parameter to perform device renaming with mapping.");
            ScriptResult scriptResult = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(scriptResult, "FAILED");
            return scriptResult;
        }

        LOG.debug("Performing device rename with provided mapping.");
        if (renameProcessor.isAllowedName(arguments[1])) {
            ScriptResult scriptResult2 = ScriptResult.OK;
            Intrinsics.checkNotNull(scriptResult2);
            return scriptResult2;
        }

        ScriptResult scriptResult3 = ScriptResult.FAILED;
        Intrinsics.checkNotNull(scriptResult3);
        return scriptResult3;
    }

    /**
     * The result mirrors renameDevice's boolean: true gives OK, false gives FAILED.
     */
    private ScriptResult renameDevice(String newName) {
        if (deviceNameManager.renameDevice(newName)) {
            ScriptResult scriptResult2 = ScriptResult.OK;
            Intrinsics.checkNotNull(scriptResult2);
            return scriptResult2;
        }

        ScriptResult scriptResult3 = ScriptResult.FAILED;
        Intrinsics.checkNotNull(scriptResult3);
        return scriptResult3;
    }

    @Override
    public ScriptResult execute(String[] arguments) {
        Intrinsics.checkNotNullParameter(arguments, "arguments");
        // An empty array is the only case rejected here, and the logged text shows it as "[]".
        if (arguments.length < 1) {
            Logger logger = LOG;
            String arrays = Arrays.toString(arguments);
            Intrinsics.checkNotNullExpressionValue(arrays, "toString(...)");
            logger.error("One parameter required, but {} received", arrays);
            ScriptResult scriptResult = ScriptResult.FAILED;
            Intrinsics.checkNotNullExpressionValue(scriptResult, "FAILED");
            return scriptResult;
        }

        // Only arguments[0] decides the route, so "-MAPPING" also selects mapping mode. Extra
        // arguments after a plain name are ignored.
        return StringsKt.equals(MAPPING_OPTION, arguments[0], true) ? renameWithMapping(arguments) : renameDevice(arguments[0]);
    }


    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }
    }
}
