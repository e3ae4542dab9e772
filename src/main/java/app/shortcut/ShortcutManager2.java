/*
 * Wrapper over MotorolaSettingsClient that sets and clears key shortcuts, parses the intent URI
 * text itself and logs each change at warn level. Neither method returns a result: an unparsable
 * URI is logged and no update is sent.
 */
package app.shortcut;

import android.content.Intent;

import com.google.inject.Inject;

import java.net.URISyntaxException;

import app.settings.MotorolaSettingsClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutManager2 {
    private static final Logger LOG = LoggerFactory.getLogger(ShortcutManager2.class);

    private final MotorolaSettingsClient service;

    /**
     * Constructor.
     */
    @Inject
    public ShortcutManager2(MotorolaSettingsClient service) {
        this.service = service;
    }

    public void clearShortcut(char shortcutKey) {
        service.clearShortcut(shortcutKey);
        LOG.warn("Cleared shortcut {}", shortcutKey);
    }

    /**
     * Setup Shortcut

     * @param shortcutKey Shortcut key character
     * @param shortcutIntent String representation of intent
     */
    public void setShortcut(char shortcutKey, String shortcutIntent) {
        try {
            // Only the URISyntaxException from parsing is caught; failures from updateShortcut
            // propagate to the caller.
            Intent intent = Intent.parseUri(shortcutIntent, 0);
            service.updateShortcut(shortcutKey, intent);
            LOG.warn("Configured shortcut {} for intent {}", shortcutKey, shortcutIntent);
        } catch (URISyntaxException e) {
            LOG.warn("Invalid intent Uri: {}", shortcutIntent);
        }
    }
}
