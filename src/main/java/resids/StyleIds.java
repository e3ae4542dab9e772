/*
 * Public static, non-final int fields with no behaviour; values ascend in declaration order.
 */
package resids;

public final class StyleIds {
  public static int style_7f120005 = 2131886085;
  
  public static int style_7f1201d3 = 2131886547;
  
  public static int style_7f120210 = 2131886608;
  
  public static int style_7f12021c = 2131886620;
  
  public static int style_7f12021d = 2131886621;
}
