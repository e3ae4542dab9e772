/*
 * Holds three public, mutable static int resource ids for a theme, a string and a color.
 */
package app.resources2;

public final class ResourceIds {
  public static int themeResourceId = 2131820994;
  
  public static int stringResourceId = 2131821055;
  
  public static int colorResourceId = 2131821566;
}
