/*
 * Holds two string resource ids in mutable static fields that other code can read or reassign.
 */
package app.resources7;

public final class ResourceIds {

    public static int firstStringRes = 2131821607;
    public static int secondStringRes = 2131821608;
}
