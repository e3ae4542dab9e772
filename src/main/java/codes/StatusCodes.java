/*
 * Holds sixteen int status constants, each equal to the number in its name, and a single shared
 * INSTANCE of the class.
 */
package codes;

/**
 * Numeric status code constants.
 */
public final class StatusCodes
{
	public static final int CODE_751 = 751;

	public static final int CODE_752 = 752;

	public static final int CODE_753 = 753;

	public static final int CODE_754 = 754;

	public static final int CODE_761 = 761;

	public static final int CODE_762 = 762;

	public static final int CODE_771 = 771;

	public static final int CODE_772 = 772;

	public static final int CODE_773 = 773;

	public static final int CODE_781 = 781;

	public static final int CODE_782 = 782;

	public static final int CODE_783 = 783;

	public static final int CODE_784 = 784;

	public static final int CODE_785 = 785;

	public static final int CODE_791 = 791;

	public static final int CODE_792 = 792;
	/**
	 * Singleton instance
	 */
	public static final StatusCodes INSTANCE = new StatusCodes();

	/**
	 * The private constructor keeps other code from creating instances, so callers use INSTANCE or
	 * the static constants.
	 */
	private StatusCodes()
	{
	}
}
