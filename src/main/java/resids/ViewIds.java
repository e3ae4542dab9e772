/*
 * Public static int fields with no methods. Being non-final, they are not compile-time constants:
 * readers fetch the current value at run time, any code can reassign one, and none can be a switch
 * case label. Every value in the class is distinct, though declaration order is not numeric order.
 */
package resids;

public final class ViewIds {
  /**
   * First ascending run: from this value it jumps to 2131362584 and climbs to 2131362750.
   */
  public static int id_7f0a0045 = 2131361861;
  
  public static int id_7f0a0318 = 2131362584;
  
  public static int id_7f0a0319 = 2131362585;
  
  public static int id_7f0a031a = 2131362586;
  
  public static int id_7f0a0320 = 2131362592;
  
  public static int id_7f0a0321 = 2131362593;
  
  public static int id_7f0a0322 = 2131362594;
  
  public static int id_7f0a0323 = 2131362595;
  
  public static int id_7f0a0324 = 2131362596;
  
  public static int id_7f0a0325 = 2131362597;
  
  public static int id_7f0a0326 = 2131362598;
  
  public static int id_7f0a0327 = 2131362599;
  
  public static int id_7f0a0334 = 2131362612;
  
  public static int id_7f0a034f = 2131362639;
  
  public static int id_7f0a0358 = 2131362648;
  
  public static int id_7f0a0370 = 2131362672;
  
  public static int id_7f0a0371 = 2131362673;
  
  public static int id_7f0a0395 = 2131362709;
  
  public static int id_7f0a0396 = 2131362710;
  
  public static int id_7f0a03ab = 2131362731;
  
  public static int id_7f0a03ac = 2131362732;
  
  public static int id_7f0a03b3 = 2131362739;
  
  public static int id_7f0a03be = 2131362750;
  
  /**
   * Values restart here at 2131361862, just above the first field's value, and rise again.
   */
  public static int id_7f0a0046 = 2131361862;
  
  public static int id_7f0a0047 = 2131361863;
  
  public static int id_7f0a004b = 2131361867;
  
  public static int id_7f0a004c = 2131361868;
  
  public static int id_7f0a004f = 2131361871;
  
  public static int id_7f0a0054 = 2131361876;
  
  public static int id_7f0a0056 = 2131361878;
  
  public static int id_7f0a0057 = 2131361879;
  
  public static int id_7f0a005b = 2131361883;
  
  public static int id_7f0a0062 = 2131361890;
  
  public static int id_7f0a00ca = 2131361994;
  
  public static int id_7f0a0106 = 2131362054;
  
  public static int id_7f0a0108 = 2131362056;
  
  public static int id_7f0a0115 = 2131362069;
  
  public static int id_7f0a0119 = 2131362073;
  
  public static int id_7f0a0126 = 2131362086;
  
  public static int id_7f0a0127 = 2131362087;
  
  public static int id_7f0a016b = 2131362155;
  
  public static int id_7f0a0180 = 2131362176;
  
  public static int id_7f0a01a7 = 2131362215;
  
  public static int id_7f0a01c0 = 2131362240;
  
  public static int id_7f0a01c8 = 2131362248;
  
  public static int id_7f0a0216 = 2131362326;
  
  public static int id_7f0a023d = 2131362365;
  
  /**
   * Ends the second run; its largest value, 2131362469, stays below every value after the first
   * field of the first run.
   */
  public static int id_7f0a02a5 = 2131362469;
}
