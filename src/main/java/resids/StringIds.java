/*
 * Public static, non-final int fields with no behaviour, so values are read at run time and can be
 * reassigned; the values ascend in declaration order.
 */
package resids;

public final class StringIds {
  public static int string_7f11001b = 2131820571;
  
  public static int string_7f11001e = 2131820574;
  
  /**
   * From here to 2131820587 the values run without gaps, one per field.
   */
  public static int string_7f110020 = 2131820576;
  
  public static int string_7f110021 = 2131820577;
  
  public static int string_7f110022 = 2131820578;
  
  public static int string_7f110023 = 2131820579;
  
  public static int string_7f110024 = 2131820580;
  
  public static int string_7f110025 = 2131820581;
  
  public static int string_7f110026 = 2131820582;
  
  public static int string_7f110027 = 2131820583;
  
  public static int string_7f110028 = 2131820584;
  
  public static int string_7f110029 = 2131820585;
  
  public static int string_7f11002a = 2131820586;
  
  public static int string_7f11002b = 2131820587;
  
  /**
   * Skips three values after the previous field, keeping ascending order.
   */
  public static int string_7f11002f = 2131820591;
}
