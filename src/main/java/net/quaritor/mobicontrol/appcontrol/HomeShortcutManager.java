package net.quaritor.mobicontrol.appcontrol;

/**
 * Adds and removes application shortcuts on the home screen.
 */
public interface HomeShortcutManager {

    boolean addHomeShortcut(String name, String path);

    boolean removeHomeShortcut(String name, String path);
}
