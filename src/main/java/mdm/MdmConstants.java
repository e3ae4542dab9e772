/*
 * Declares a flat set of named int constants whose values are 1 through 87 plus 101, each equal to
 * the number at the end of its own name. The interface has no methods, so its only job is to give
 * these codes compile-time names that other code can reference directly or inherit by implementing
 * it.
 */
package mdm;

/**
 * Fields of an interface are implicitly public, static and final, so the modifiers written on each
 * line add nothing. Since every value is a compile-time constant, the Java compiler copies it into
 * any class that uses it, and a changed number reaches that class only after it is recompiled.
 */
public interface MdmConstants
{
  /**
   * The declaration order interleaves two runs of numbers and is not sorted, so find a code by its
   * name rather than its position. No two constants share a value, so each number maps back to
   * exactly one name.
   */
  public static final int mdmCode27 = 27;
  public static final int mdmCode79 = 79;
  public static final int mdmCode28 = 28;
  public static final int mdmCode80 = 80;
  public static final int mdmCode29 = 29;
  public static final int mdmCode81 = 81;
  public static final int mdmCode30 = 30;
  public static final int mdmCode82 = 82;
  public static final int mdmCode31 = 31;
  public static final int mdmCode83 = 83;
  public static final int mdmCode32 = 32;
  public static final int mdmCode84 = 84;
  public static final int mdmCode33 = 33;
  public static final int mdmCode85 = 85;
  public static final int mdmCode34 = 34;
  public static final int mdmCode86 = 86;
  public static final int mdmCode35 = 35;
  public static final int mdmCode87 = 87;
  public static final int mdmCode36 = 36;
  /**
   * This is the one value outside the unbroken range 1 to 87; nothing from 88 to 100 is declared.
   */
  public static final int mdmCode101 = 101;
  public static final int mdmCode37 = 37;
  public static final int mdmCode38 = 38;
  public static final int mdmCode39 = 39;
  public static final int mdmCode40 = 40;
  public static final int mdmCode41 = 41;
  public static final int mdmCode42 = 42;
  public static final int mdmCode43 = 43;
  public static final int mdmCode44 = 44;
  public static final int mdmCode45 = 45;
  public static final int mdmCode46 = 46;
  public static final int mdmCode47 = 47;
  public static final int mdmCode48 = 48;
  public static final int mdmCode49 = 49;
  public static final int mdmCode50 = 50;
  public static final int mdmCode51 = 51;
  public static final int mdmCode52 = 52;
  public static final int mdmCode1 = 1;
  public static final int mdmCode53 = 53;
  public static final int mdmCode2 = 2;
  public static final int mdmCode54 = 54;
  public static final int mdmCode3 = 3;
  public static final int mdmCode55 = 55;
  public static final int mdmCode4 = 4;
  public static final int mdmCode56 = 56;
  public static final int mdmCode5 = 5;
  public static final int mdmCode57 = 57;
  public static final int mdmCode6 = 6;
  public static final int mdmCode58 = 58;
  public static final int mdmCode7 = 7;
  public static final int mdmCode59 = 59;
  public static final int mdmCode8 = 8;
  public static final int mdmCode60 = 60;
  public static final int mdmCode9 = 9;
  public static final int mdmCode61 = 61;
  public static final int mdmCode10 = 10;
  public static final int mdmCode62 = 62;
  public static final int mdmCode11 = 11;
  public static final int mdmCode63 = 63;
  public static final int mdmCode12 = 12;
  public static final int mdmCode64 = 64;
  public static final int mdmCode13 = 13;
  public static final int mdmCode65 = 65;
  public static final int mdmCode14 = 14;
  public static final int mdmCode66 = 66;
  public static final int mdmCode15 = 15;
  public static final int mdmCode67 = 67;
  public static final int mdmCode16 = 16;
  public static final int mdmCode68 = 68;
  public static final int mdmCode17 = 17;
  public static final int mdmCode69 = 69;
  public static final int mdmCode18 = 18;
  public static final int mdmCode70 = 70;
  public static final int mdmCode19 = 19;
  public static final int mdmCode71 = 71;
  public static final int mdmCode20 = 20;
  public static final int mdmCode72 = 72;
  public static final int mdmCode21 = 21;
  public static final int mdmCode73 = 73;
  public static final int mdmCode22 = 22;
  public static final int mdmCode74 = 74;
  public static final int mdmCode23 = 23;
  public static final int mdmCode75 = 75;
  public static final int mdmCode24 = 24;
  public static final int mdmCode76 = 76;
  public static final int mdmCode25 = 25;
  public static final int mdmCode77 = 77;
  public static final int mdmCode26 = 26;
  public static final int mdmCode78 = 78;
}
