/*
 * Public static, non-final int fields with no behaviour, so each value is read at run time and can
 * be reassigned; the values ascend in declaration order.
 */
package resids;

public final class DimenIds {
  public static int dimen_7f070009 = 2131165193;
  
  public static int dimen_7f07000a = 2131165194;
  
  public static int dimen_7f070016 = 2131165206;
  
  public static int dimen_7f070017 = 2131165207;
  
  public static int dimen_7f070029 = 2131165225;
  
  public static int dimen_7f07002a = 2131165226;
  
  public static int dimen_7f070036 = 2131165238;
  
  public static int dimen_7f070037 = 2131165239;
  
  public static int dimen_7f07003b = 2131165243;
  
  public static int dimen_7f07003c = 2131165244;
  
  public static int dimen_7f07003d = 2131165245;
  
  /**
   * Values jump here from 2131165245 to 2131165816, and the ascending order holds across the gap.
   */
  public static int dimen_7f070278 = 2131165816;
  
  public static int dimen_7f070279 = 2131165817;
  
  public static int dimen_7f07027b = 2131165819;
  
  public static int dimen_7f07027c = 2131165820;
}
