/*
 * A checked exception with no message, cause or fields of its own.
 */
package app.settings;

public final class SettingsLoadException extends Exception {
}
