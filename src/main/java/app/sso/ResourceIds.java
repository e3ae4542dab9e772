/*
 * Holds one mutable static int resource id for an account resource.
 */
package app.sso;

public final class ResourceIds {
    public static int accountResourceId = 2131820669;
}
