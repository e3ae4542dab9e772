package packager;

import com.google.common.base.Strings;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.ParseUtils;
import app.util2.Preconditions2;

import app.script.ScriptPlayer;

/**
 * Tracks the persisted position of a script file.
 */
public class PersistedPositionTracker implements ScriptPlayer {
    /**
     * The stored value has the form "name:position", e.g. "setup:3". EMPTY_POSITION uses the same
     * form with no name and position -1.
     */
    public static final String PCG_FILE_NAME = "PcgFile";
    public static final String SEPARATOR = ":";
    public static final String EMPTY_POSITION = ":-1";
    private static final int NO_POSITION = -1;

    private final SettingsStorage settings;
    private final SettingsKey key;

    private String name;

    private int position;

    public PersistedPositionTracker(final String name, final SettingsStorage settings) {
        Preconditions2.checkNotNull(name);
        Preconditions2.checkNotNull(settings);
        this.settings = settings;
        this.key = SettingsKey.of(PCG_FILE_NAME, name);
        load();
    }

    /**
     * A missing value falls back to ":-1", which splits into "" and "-1": no name, position -1.
     * The stored value must contain the separator, and the name must not.
     */
    private void load() {
        final String posStr = settings.getValue(key).asString().or(EMPTY_POSITION);
        final String[] pairs = posStr.split(SEPARATOR);
        this.name = pairs[0];
        this.position = ParseUtils.parseInt(pairs[1]).or(NO_POSITION);
    }

    private void save() {
        settings.setValue(key, StorageValue.of(this.name + SEPARATOR + this.position));
    }

    @Override
    public void seekTo(final int newPosition) {
        this.position = newPosition;
        save();
    }

    @Override
    public boolean isCommandAllowed(final String name) {
        // With no name yet, this command claims the tracker and starts with no position.
        if (Strings.isNullOrEmpty(this.name)) {
            this.name = name;
            this.position = NO_POSITION;
            save();
            return true;
        } else {
            // Otherwise only the claiming name is allowed, ignoring case.
            return name.equalsIgnoreCase(this.name);
        }
    }

    @Override
    public void pause() {
        this.name = "";
        this.position = NO_POSITION;
        save();
    }

    @Override
    public void play() {
        // Removes only the stored value; the name and position in memory stay as they are.
        settings.deleteValue(key);
    }

    @Override
    public int getPosition() {
        return position;
    }
}
