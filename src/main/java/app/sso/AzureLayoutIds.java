/*
 * Holds one fixed layout resource id in a public, non-final static field.
 */
package app.sso;

public final class AzureLayoutIds {

    public static int LAYOUT_ID = 2131558430;
}
