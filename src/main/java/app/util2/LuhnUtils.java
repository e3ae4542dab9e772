/*
 * Computes and checks Luhn check digits on decimal digit strings.
 */
package app.util2;

public final class LuhnUtils
{
	private static final int MAX_DIGIT = 9;

	private LuhnUtils() {
	}

	public static String appendCheckDigit(String omit) {
		// Doubling starts at the rightmost digit because that digit becomes second from the right
		// once the check digit is appended. Example: "7992739871" sums to 67, so 3 is appended.
		boolean alternate = true;
		int total = 0;
		for (int i = omit.length() - 1; i >= 0; --i) {
			int digit = Character.digit(omit.charAt(i), 10);
			if (alternate) {
				digit *= 2;
				if (digit > MAX_DIGIT) {
					// For doubled values 10 to 18 this equals subtracting 9, e.g. 16 becomes 7.
					digit = digit % 10 + 1;
				}
			}
			total += digit;
			alternate = !alternate;
		}
		final int mod = total % 10;
		final int digits = (mod > 0 ? (10 - mod) : mod);
		return omit.concat(Integer.toString(digits));
	}

	public static boolean isValidLuhn(String check) {
		boolean alternate = false;
		int total = 0;
		for (int i = check.length() - 1; i >= 0; --i) {
			int digit = Character.digit(check.charAt(i), 10);
			if (alternate) {
				digit *= 2;
				if (digit > MAX_DIGIT) {
					digit = digit % 10 + 1;
				}
			}
			total += digit;
			alternate = !alternate;
		}
		return total % 10 == 0;
	}
}
