/*
 * Pairs two attribute-ID arrays with index fields into them. The VPNType indices have no
 * initializer and so default to 0, the first element.
 */
package app.resources3;

public final class StyleableResources {

    // indices into Styleable
    public static int Styleable_VPNType;
    public static int Styleable_width = 1;
    public static int Styleable_height = 2;

    // indices into Styleable2
    public static int Styleable2_VPNType;
    public static int Styleable2_height = 1;

    public static int[] Styleable = {16842755, 16842960, 16842961};
    public static int[] Styleable2 = {16842755, 16842961};

}
