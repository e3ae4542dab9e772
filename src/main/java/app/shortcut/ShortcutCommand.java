/*
 * Script command registered by ShortcutModule under the same "bindshortcut" name as
 * BindShortcutCommand; it sets or clears a shortcut through ShortcutManager2. The first character
 * of the first positional argument is the key, and an optional second argument is the intent URI
 * text. Unlike BindShortcutCommand, it reports OK whenever a key is given, because the manager
 * returns no result.
 */
package app.shortcut;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import commands.ParsedArguments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(ShortcutCommand.class);

    /** Script command name. */
    public static final String COMMAND_NAME = "bindshortcut";

    private static final int MIN_ARGS = 1;

    private final ShortcutManager2 shortcuts;

    @Inject
    public ShortcutCommand(ShortcutManager2 manager) {
        this.shortcuts = manager;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        ParsedArguments arguments = new ParsedArguments(args);

        if (arguments.getPositionalArguments().isEmpty()) {
            LOG.warn("Invalid number of parameters");
            return ScriptResult.FAILED;
        }

        final char shortcutKey = arguments.getPositionalArguments().get(0).charAt(0);
        if (arguments.getPositionalArguments().size() > 1) {
            String shortcutIntent = arguments.getPositionalArguments().get(1);

            LOG.debug("Binding shortcut {} to {}", shortcutKey, shortcutIntent);
            // The manager parses the URI itself and only logs one it cannot parse, so this call
            // cannot report a bad intent.
            shortcuts.setShortcut(shortcutKey, shortcutIntent);
        } else {
            LOG.debug("Clearing shortcut {}", shortcutKey);
            shortcuts.clearShortcut(shortcutKey);
        }

        // Always return OK for shortcuts.
        return ScriptResult.OK;
    }
}
