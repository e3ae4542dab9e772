/*
 * Public static, non-final int fields with no behaviour; the values appear in ascending order and
 * include adjacent pairs such as 2131099658 and 2131099659.
 */
package resids;

public final class BoolIds {
  public static int bool_7f06000a = 2131099658;
  
  public static int bool_7f06000b = 2131099659;
  
  public static int bool_7f060018 = 2131099672;
  
  public static int bool_7f060019 = 2131099673;
  
  public static int bool_7f06001a = 2131099674;
  
  public static int bool_7f06001b = 2131099675;
  
  public static int bool_7f06001c = 2131099676;
  
  public static int bool_7f06001d = 2131099677;
}
