/*
 * Configures the action of a vendor hardware user button by writing rows of a content provider,
 * and watches that provider for outside edits. applyAction maps the parsed command's category to a
 * numeric mode and puts the prefix, extra and suffix into the package, class and app columns. It
 * then updates the row whose type is built from the argument and the command name. The observer
 * registered in the constructor pushes the stored settings back whenever another party changes the
 * provider.
 */
package device.control;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.script.CommandParser;
import app.script.CommandParser.ParsedCommand;

public class UserButtonConfigurator extends HardwareButtonActionCommand {

    private static final int INVALID_CODE = -1;
    private static final String MODE_KEY = "mode";
    private static final String APP_KEY = "app";
    private static final String PACKAGE_KEY = "package";
    private static final String CLASS_KEY = "class";
    private static final Uri CONTENT_URI =
            Uri.parse("content://com.panasonic.mobile.userbuttonservice.userbuttonprovider");

    @Inject
    public UserButtonConfigurator(Context context, MessageBus messageSender,
            UserButtonSettings settings, CommandParser commandParser) {
        super(context, messageSender, commandParser, settings);

        UserButtonObserver observer = new UserButtonObserver(context, CONTENT_URI, settings);
        // Registers a new observer, with descendant URIs included, for each instance created.
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
    }

    @Override
    protected void applyAction(ParsedCommand cmd) {
        ContentValues values = buildValues(cmd);
        String queryArg = buildQuery(cmd.getCommandName(), cmd.getArgument());
        updateButtonAction(values, queryArg, CONTENT_URI);
    }

    protected ContentValues buildValues(ParsedCommand command) {
        ContentValues values = new ContentValues();
        // An unknown category maps to INVALID_CODE, -1, and that value is still written.
        values.put(MODE_KEY, ButtonAction.codeFor(command.getCategory()));
        values.put(PACKAGE_KEY, command.getPrefix());
        values.put(CLASS_KEY, command.getExtra());
        values.put(APP_KEY, command.getSuffix());

        return values;
    }

    protected String buildQuery(String command, String target) {
        // Example: target side and command home give type = "side_press_home"; a null value
        // becomes the text null through String.valueOf.
        return "type = \"" + escapeQuotes(target) + "_press_" + escapeQuotes(command) + "\"";
    }

    // Doubles embedded quotes so a value cannot leave the quoted literal of the selection
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("\"", "\"\"");
    }

    private enum ButtonAction {
        DO_NOTHING(0, "do_nothing"),
        LAUNCH_DASHBOARD(1, "launch_dashboard"),
        LAUNCH_APPLICATION(2, "launch_application"),
        SECURITY_MODE(3, "security_mode"),
        SCREENSHOT_KEY(4, "screen_shot"),
        BACK_KEY(7, "back"),
        HOME_KEY(8, "home"),
        MENU_KEY(9, "menu"),
        BARCODE_SCANNER_KEY(17, "barcode_scanner");

        private final String status;
        private final int code;

        ButtonAction(int _code, String _status) {
            status = _status;
            code = _code;
        }

        static int codeFor(String status) {
            return getStatusCode(status);
        }

        /**
         * Linear search over the nine constants, e.g. "back" gives 7 while "Back" gives -1 because
         * equals is case sensitive; a null status also gives -1.
         */
        private static int getStatusCode(String status) {
            for (ButtonAction buttonAction : values()) {
                if (buttonAction.status.equals(status)) {
                    return buttonAction.code;
                }
            }

            return INVALID_CODE;
        }
    }
}
