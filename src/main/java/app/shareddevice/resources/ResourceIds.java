/*
 * Holds a public, non-final static resource id that any code may reassign.
 */
package app.shareddevice.resources;

public final class ResourceIds {

    public static int resourceId = 2131820621;
}
