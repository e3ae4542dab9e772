/*
 * Its init has an empty body; MitaNoShortcutManager calls it before each build.
 */
package mitano;

public final class ShortcutSupport {
    public static void init() {}
}
