/*
 * Public static int fields with no methods. Being non-final, they are not compile-time constants:
 * readers see the current value at run time, any code can reassign them, and switch case labels
 * cannot use them. Every value in the class is distinct, but declaration order is not numeric
 * order, so the fields cannot be treated as a sorted sequence.
 */
package resids;

public final class DrawableIds {
  /**
   * First ascending run: this value, then 2131230803 to 2131230812 without gaps, then 2131230814
   * to 2131230822.
   */
  public static int drawable_7f080019 = 2131230745;
  
  public static int drawable_7f080053 = 2131230803;
  
  public static int drawable_7f080054 = 2131230804;
  
  public static int drawable_7f080055 = 2131230805;
  
  public static int drawable_7f080056 = 2131230806;
  
  public static int drawable_7f080057 = 2131230807;
  
  public static int drawable_7f080058 = 2131230808;
  
  public static int drawable_7f080059 = 2131230809;
  
  public static int drawable_7f08005a = 2131230810;
  
  public static int drawable_7f08005b = 2131230811;
  
  public static int drawable_7f08005c = 2131230812;
  
  /**
   * 2131230813 does not appear between the previous field and this one.
   */
  public static int drawable_7f08005e = 2131230814;
  
  public static int drawable_7f08005f = 2131230815;
  
  public static int drawable_7f080060 = 2131230816;
  
  public static int drawable_7f080061 = 2131230817;
  
  public static int drawable_7f080062 = 2131230818;
  
  public static int drawable_7f080063 = 2131230819;
  
  public static int drawable_7f080064 = 2131230820;
  
  public static int drawable_7f080065 = 2131230821;
  
  public static int drawable_7f080066 = 2131230822;
  
  /**
   * Values restart lower here, at 2131230747, and rise again to 2131230797; none repeats a value
   * from the first run.
   */
  public static int drawable_7f08001b = 2131230747;
  
  public static int drawable_7f08001c = 2131230748;
  
  public static int drawable_7f08001d = 2131230749;
  
  public static int drawable_7f080020 = 2131230752;
  
  public static int drawable_7f080021 = 2131230753;
  
  public static int drawable_7f080022 = 2131230754;
  
  public static int drawable_7f080023 = 2131230755;
  
  public static int drawable_7f080028 = 2131230760;
  
  public static int drawable_7f080029 = 2131230761;
  
  public static int drawable_7f08002a = 2131230762;
  
  public static int drawable_7f08002c = 2131230764;
  
  public static int drawable_7f08002d = 2131230765;
  
  public static int drawable_7f08002e = 2131230766;
  
  public static int drawable_7f080031 = 2131230769;
  
  public static int drawable_7f080033 = 2131230771;
  
  public static int drawable_7f080034 = 2131230772;
  
  public static int drawable_7f080036 = 2131230774;
  
  public static int drawable_7f080037 = 2131230775;
  
  public static int drawable_7f080038 = 2131230776;
  
  public static int drawable_7f08003e = 2131230782;
  
  public static int drawable_7f080049 = 2131230793;
  
  public static int drawable_7f08004a = 2131230794;
  
  public static int drawable_7f08004b = 2131230795;
  
  public static int drawable_7f08004c = 2131230796;
  
  public static int drawable_7f08004d = 2131230797;
}
