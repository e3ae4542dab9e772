/*
 * Hardware-button command that writes button-to-action mappings into a content provider and
 * watches that provider for changes. The constructor registers a UserButtonObserver on the
 * provider URI and its descendants. applyAction turns a parsed command into ContentValues, matches
 * the target row by button label and argument, and passes both to the parent's updateButtonAction.
 * Unknown action labels become code -1.
 */
package device.control;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.messagebus.MessageBus;
import app.script.CommandParser;

import com.google.inject.Inject;

public class UserButtonMappingProvider extends HardwareButtonActionCommand {

    private static final int INVALID_CODE = -1;
    private static final String MODE_KEY = "mode";
    private static final String APP_KEY = "app";
    private static final String PACKAGE_KEY = "package";
    private static final String CLASS_KEY = "class";
    /**
     * One URI is used both for the updates and for the observer registration.
     */
    private static final Uri USERBUTTON_URI = Uri.parse("content://com.panasonic.avc.toughbook.android.providers.userbutton");

    @Inject
    public UserButtonMappingProvider(final Context context,
            final MessageBus messageBus,
            final UserButtonSettings userButtonSettings,
            final CommandParser commandParser) {
        super(context, messageBus, commandParser, userButtonSettings);

        final UserButtonObserver userButtonObserver = new UserButtonObserver(context, USERBUTTON_URI, userButtonSettings);
        // Each new instance registers another observer; with true it also gets changes to URIs
        // below this one.
        context.getContentResolver().registerContentObserver(USERBUTTON_URI, true, userButtonObserver);
    }

    @Override
    protected void applyAction(final CommandParser.ParsedCommand command) {
        updateButtonAction(buildValues(command), buildWhereClause(command.getCommandName(), command.getArgument()), USERBUTTON_URI);
    }

    protected ContentValues buildValues(final CommandParser.ParsedCommand command) {
        ContentValues values = new ContentValues();
        // The mode column holds the numeric action code. For example, "launch_application" gives
        // 2, and an unknown label gives -1.
        values.put(MODE_KEY, ActionCode.codeOf(command.getCategory()));
        values.put(PACKAGE_KEY, command.getPrefix());
        values.put(CLASS_KEY, command.getExtra());
        values.put(APP_KEY, command.getSuffix());

        return values;
    }

    /**
     * The button label picks a prefix, and the argument is appended. Example: command "a2" with
     * argument "x" gives: type = "application2_x".
     */
    protected String buildWhereClause(final String command, final String argument) {
        String clause = null;
        switch (ButtonCode.fromLabel(command)) {
            case BUTTON_A_ONE:
                clause = quoted("application_" + argument);
                break;
            case BUTTON_A_TWO:
                clause = quoted("application2_" + argument);
                break;
            case BUTTON_A_THREE:
                clause = quoted("application3_" + argument);
                break;
            default:
                break;
        }

        return "type = " + clause;
    }

    private static String quoted(final String value) {
        // The value is put in double quotes and embedded quotes are doubled, so ab"c becomes
        // "ab""c".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Maps action labels from the command to the integer codes stored in the provider's mode
     * column.
     */
    private enum ActionCode {
        DO_NOTHING(0, "do_nothing"),
        LAUNCH_DASHBOARD(1, "launch_dashboard"),
        LAUNCH_APPLICATION(2, "launch_application"),
        SECURITY_MODE(3, "security_mode"),
        BACK_KEY(4, "back"),
        HOME_KEY(5, "home"),
        AUTOMATIC_ROTATION(6, "automatic_rotation"),
        TOUCH_SCREEN_MODE(7, "touch_screen_mode");

        private final String status;
        private final int code;

        ActionCode(final int code, final String status) {
            this.status = status;
            this.code = code;
        }

        static int codeOf(final String label) {
            return findCode(label);
        }

        /**
         * Linear, case-sensitive match on the label; a null label throws from equals.
         */
        private static int findCode(final String label) {
            for (final ActionCode code : ActionCode.values()) {
                if (code.status.equals(label)) {
                    return code.code;
                }
            }

            return INVALID_CODE;
        }
    }

    /**
     * Maps button labels a1 to a3 to row-type prefixes; any other label gives UNKNOWN.
     */
    private enum ButtonCode {
        UNKNOWN(""),
        BUTTON_A_ONE("a1"),
        BUTTON_A_TWO("a2"),
        BUTTON_A_THREE("a3");

        private final String buttonName;

        ButtonCode(final String name) {
            this.buttonName = name;
        }

        static ButtonCode fromLabel(final String label) {
            return lookup(label);
        }

        /**
         * Exact, case-sensitive match. UNKNOWN has an empty name, so only an empty label matches
         * it directly.
         */
        private static ButtonCode lookup(final String label) {
            for (final ButtonCode code : ButtonCode.values()) {
                if (code.buttonName.equals(label)) {
                    return code;
                }
            }

            return UNKNOWN;
        }
    }

}
