/*
 * Exposes one public static, non-final int that any code may read or reassign.
 */
package app.resources;

public final class DialogResources {
     public static int dialogThemeId = 2131821396;
}
