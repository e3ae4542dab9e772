/*
 * Holds three fixed string resource ids in public, non-final static fields.
 */
package app.sso;

public final class AzureStringIds {

    public static int STRING_ID_ONE = 2131755008;
    public static int STRING_ID_TWO = 2131755009;
    public static int STRING_ID_THREE = 2131755010;
}
