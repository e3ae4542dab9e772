/*
 * Public, mutable static arrays of attribute resource ids, plus a zero-valued index field; any
 * code can reassign or change them.
 */
package resources2;

public final class StyleableIds {
    /**
     * A plain static int, tied to no array by any code here.
     */
    public static int index = 0;
    public static int[] attrs = { 16843173,   16843551,   16844359,
            2130968621,   2130969086
    };

    public static int[] paddingAttrs = { 2130968908
    };

    public static int[] itemAttrs = { 2130968979,   2130968980,   2130968981,
            2130968982,   2130968983,   2130968984,   2130968985,
            2130968986
    };

    public static int[] textAttrs = { 16844082,   16844083,   16844095,
            16844143,   16844144,
            2130968977,   2130968987,   2130968988,   2130968989,   2130969587
    };

    public static int[] sizeAttrs = { 16843165,   16843166,   16843169,
            16843170,   16843171,   16843172,
            16843265,   16843275,   16844048,
            16844049,   16844050,   16844051
    };

    /**
     * Its first id is also the first entry of attrs.
     */
    public static int[] colorAttrs = { 16843173,   16844052
    };
}
