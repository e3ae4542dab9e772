/*
 * Runs the home_shortcut script command, which adds or removes a home-screen shortcut for a
 * package through the HomeShortcutManager. Arguments are parsed case-insensitively into an
 * operation, a package and an optional home package. When the package or the operation is missing,
 * a localized invalid-parameters message goes out on the message bus, usage is logged, and FAILED
 * is returned. Otherwise the manager's boolean result is mapped to OK or FAILED.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import net.quaritor.mobicontrol.core.R;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ShebangException;
import app.script.ScriptResult;

import app.util2.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

import comm.messages.LogEventType;

public class HomeShortcutCommand implements CommandRunner {
    public static final String NAME = "home_shortcut";
    private static final String PARAM_PKG = "-pkg";
    private static final String PARAM_HOME = "-home";
    private static final String PARAM_ADD = "/add";
    private static final String PARAM_DEL = "/del";
    private static final String DEFAULT_HOME_PKG = "com.sec.android.app.launcher";
    private static final Logger LOGGER = LoggerFactory.getLogger(HomeShortcutCommand.class);

    private static final int OPERAND_UNKNOWN = 0; //do nothing and print usage/help
    private static final int OPERAND_ADD = 1;
    private static final int OPERAND_REMOVE = 2;

    private final HomeShortcutManager shortcutManager;
    private final MessageBus messageBus;
    private final Context context;

    @Inject
    public HomeShortcutCommand(final Context context,
                               final HomeShortcutManager shortcutManager,
                               final MessageBus messageBus) {
        this.shortcutManager = shortcutManager;
        this.messageBus = messageBus;
        this.context = context;
    }

    /**
     * Maps the manager's boolean to OK or FAILED. An operand other than add or remove also yields
     * FAILED without calling the manager.
     */
    private ScriptResult executeInternal(String pkg, String home, int operand) {
        boolean result;

        switch (operand) {
            case OPERAND_ADD:
                result = shortcutManager.addHomeShortcut(pkg, home);
                break;

            case OPERAND_REMOVE:
                result = shortcutManager.removeHomeShortcut(pkg, home);
                break;

            default:
                result = false;
                break;
        }

        if (result) {
            return ScriptResult.OK;
        } else {
            return ScriptResult.FAILED;
        }
    }

    private void printErrorAndUsage() {
        messageBus.sendMessage(DsMessage.create(NAME + ":" + context.getString(R.string.invalid_command_parameters), LogEventType.CUSTOM_MESSAGE));
        LOGGER.error("Invalid parameters, either operand not supplied or package not provided!");
        LOGGER.info(" Usage: \n" + NAME + " " + PARAM_ADD + " " + PARAM_PKG + " {package} <" + PARAM_HOME + " {home}> \n" +
                "package: Your package to add/remove from home launcher\n" +
                "home: Optional home screen package (use with the " + PARAM_HOME + " flag when employed)\n" +
                PARAM_ADD + ": Use this switch to add shortcut on to the home screen\n" +
                PARAM_DEL + ": Use this switch to delete shortcut from the home screen\n" +
                "NOTE: Use only one operand switch, either for add/del");
    }

    @Override
    public ScriptResult execute(String[] parts) throws ShebangException {
        Iterator<String> it = Arrays.asList(parts).iterator();
        String pkg = "";
        // The home package keeps the built-in default unless -home supplies one.
        String home = DEFAULT_HOME_PKG;
        int operand = OPERAND_UNKNOWN;

        try {
            while (it.hasNext()) {
                String name = it.next();
                // Tokens that match none of the switches are ignored, and if both /add and /del
                // appear, the later one wins.
                if (PARAM_ADD.equalsIgnoreCase(name)) {
                    operand = OPERAND_ADD;
                } else if (PARAM_DEL.equalsIgnoreCase(name)) {
                    operand = OPERAND_REMOVE;
                } else if (PARAM_PKG.equalsIgnoreCase(name)) {
                    // -pkg and -home consume the next token as their value. A missing value throws
                    // NoSuchElementException, which ends parsing but keeps what was read so far.
                    pkg = it.next().trim();
                } else if (PARAM_HOME.equalsIgnoreCase(name)) {
                    home = it.next().trim();
                }
            }
        } catch (NoSuchElementException ex) {
            LOGGER.warn("Failed resolving param", ex);
        }

        // Example: ["/add", "-pkg", " com.example.app "] gives pkg com.example.app with the
        // default home and calls addHomeShortcut. ["/del", "-pkg"] leaves pkg empty, so usage is
        // printed and FAILED is returned.
        if (!StringUtils.isNullOrEmpty(pkg) && operand != OPERAND_UNKNOWN) {
            return executeInternal(pkg, home, operand);
        }
        printErrorAndUsage();
        return ScriptResult.FAILED;
    }
}
