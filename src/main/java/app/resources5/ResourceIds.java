/*
 * Holds public static integer resource identifiers that other code reads by field name. The fields
 * are not final, so any code can reassign them at runtime, and readers see whatever value was
 * stored last. Nothing here connects a field to a particular resource kind or names what each
 * identifier refers to.
 */
package app.resources5;

/**
 * Resource identifiers.
 */
public final class ResourceIds {
    public static int resourceId1   = 2131821234;
    public static int resourceId2   = 2131821418;
    public static int resourceId3   = 2131821419;
    public static int resourceId4   = 2131821950;
    public static int resourceId5   = 2131821952;
    public static int resourceId6   = 2131821953;
    public static int resourceId7   = 2131821954;
    public static int resourceId8   = 2131821955;
    public static int resourceId9   = 2131821957;
    public static int resourceId10  = 2131821958;
    public static int resourceId11  = 2131821961;
    public static int resourceId12  = 2131821964;
    public static int resourceId13  = 2131821966;
    public static int resourceId14  = 2131821968;
    public static int resourceId15  = 2131821969;
    public static int resourceId16  = 2131821972;
    public static int resourceId17  = 2131822049;
    public static int resourceId18  = 2131822050;
    public static int resourceId19  = 2131822051;
    public static int resourceId20  = 2131822052;
    public static int resourceId21  = 2131822053;
}
