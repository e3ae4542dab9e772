/*
 * Holds named int values as public static fields, with no methods. The fields are not final, so
 * they are not compile-time constants: readers fetch the current value at run time, any code can
 * reassign one, and none can serve as a switch case label. Every value in the class is distinct.
 */
package resids;

public final class AttributeIds {
  /**
   * Declaration order is not numeric order: values rise from here through 2130969561, then the
   * list restarts lower down and rises again.
   */
  public static int attr_7f040005 = 2130968581;
  
  public static int attr_7f040131 = 2130968881;
  
  public static int attr_7f040146 = 2130968902;
  
  public static int attr_7f04014b = 2130968907;
  
  public static int attr_7f0401d2 = 2130969042;
  
  public static int attr_7f040258 = 2130969176;
  
  public static int attr_7f040259 = 2130969177;
  
  public static int attr_7f0402d5 = 2130969301;
  
  public static int attr_7f0402ff = 2130969343;
  
  public static int attr_7f040301 = 2130969345;
  
  public static int attr_7f04031d = 2130969373;
  
  public static int attr_7f04031e = 2130969374;
  
  public static int attr_7f04033e = 2130969406;
  
  public static int attr_7f040368 = 2130969448;
  
  public static int attr_7f0403a7 = 2130969511;
  
  public static int attr_7f0403d8 = 2130969560;
  
  public static int attr_7f0403d9 = 2130969561;
  
  /**
   * Second ascending run begins here, just above the first field's 2130968581 and below every
   * other value in the first run; it ends at 2130968808.
   */
  public static int attr_7f040006 = 2130968582;
  
  public static int attr_7f040008 = 2130968584;
  
  public static int attr_7f04000a = 2130968586;
  
  public static int attr_7f04000b = 2130968587;
  
  public static int attr_7f04000c = 2130968588;
  
  public static int attr_7f04000d = 2130968589;
  
  public static int attr_7f04000f = 2130968591;
  
  public static int attr_7f04001b = 2130968603;
  
  public static int attr_7f04001f = 2130968607;
  
  public static int attr_7f040022 = 2130968610;
  
  public static int attr_7f040023 = 2130968611;
  
  public static int attr_7f040029 = 2130968617;
  
  public static int attr_7f04002a = 2130968618;
  
  public static int attr_7f04002b = 2130968619;
  
  public static int attr_7f04003b = 2130968635;
  
  public static int attr_7f04007e = 2130968702;
  
  public static int attr_7f040098 = 2130968728;
  
  public static int attr_7f0400a1 = 2130968737;
  
  public static int attr_7f0400d3 = 2130968787;
  
  public static int attr_7f0400d5 = 2130968789;
  
  public static int attr_7f0400d6 = 2130968790;
  
  public static int attr_7f0400d7 = 2130968791;
  
  public static int attr_7f0400d8 = 2130968792;
  
  public static int attr_7f0400e0 = 2130968800;
  
  /**
   * The largest value in the class, 2130969561, is below Integer.MAX_VALUE, 2147483647, so each
   * literal fits a plain int.
   */
  public static int attr_7f0400e8 = 2130968808;
}
