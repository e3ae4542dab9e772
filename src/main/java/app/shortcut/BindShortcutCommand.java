/*
 * Script command "bindshortcut" that binds or clears a shortcut key through SettingsController.
 * The first character of the first positional argument is the key, and an optional second argument
 * is an intent URI that is parsed and then bound to that key. With only the key given, the binding
 * is cleared. It returns OK only when the controller reports success; missing arguments, an
 * unparsable URI or a refused change give FAILED.
 */
package app.shortcut;

import android.content.Intent;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;

import commands.ParsedArguments;

import app.control.SettingsController;

import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindShortcutCommand implements CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(BindShortcutCommand.class);

    /** Script command name. */
    public static final String COMMAND_NAME = "bindshortcut";

    private static final int MIN_ARGS = 1;

    private final SettingsController shortcuts;

    @Inject
    public BindShortcutCommand(SettingsController manager) {
        this.shortcuts = manager;
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        ParsedArguments arguments = new ParsedArguments(args);

        if (arguments.getPositionalArguments().isEmpty()) {
            LOG.warn("Invalid number of parameters");
            return ScriptResult.FAILED;
        }

        // Only the first character counts, so "ab" selects 'a'; an empty first argument throws
        // StringIndexOutOfBoundsException.
        final char shortcutKey = arguments.getPositionalArguments().get(0).charAt(0);
        ScriptResult result = ScriptResult.FAILED;
        if (arguments.getPositionalArguments().size() > 1) {
            // Arguments after the second are ignored.
            final String shortcutIntent = arguments.getPositionalArguments().get(1);

            LOG.debug("Binding shortcut {} to {}", shortcutKey, shortcutIntent);
            try {
                Intent intent = Intent.parseUri(shortcutIntent, 0);
                if (shortcuts.updateShortcut2(shortcutKey, intent)) {
                    result = ScriptResult.OK;
                }
            } catch (URISyntaxException e) {
                // A bad URI is logged only at debug level and leaves result as FAILED.
                LOG.debug("failed", e);
            }
        } else {
            LOG.debug("Clearing shortcut {}", shortcutKey);
            if (shortcuts.clearShortcut2(shortcutKey)) {
                result = ScriptResult.OK;
            }
        }

        return result;
    }
}
