/*
 * Holds four mutable static integer identifiers for the error, message, hint and title strings.
 */
package app.companion;

public final class StringIds
{
    public static int STRING_ERROR = 2131820544;

    public static int STRING_MESSAGE = 2131821026;

    public static int STRING_HINT = 2131821091;

    public static int STRING_TITLE = 2131821791;
}
