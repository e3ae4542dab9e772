/*
 * Names Unix-style permission modes and maps each to its numeric mode, built by OR-ing owner,
 * group and other bits from Masks.
 */
package app.util2;

public enum FilePermission
{
	RWXU_RWXG_RWXO(Masks.MODE_700 | Masks.MODE_070 | Masks.MODE_007), RWXU_RWXG_XO(Masks.MODE_700 | Masks.MODE_070 | Masks.MODE_001),
	RWU_RWG_RWO(Masks.MODE_400 | Masks.MODE_200 | Masks.MODE_040 | Masks.MODE_020 | Masks.MODE_004 | Masks.MODE_002), RWU_RWG_RO(Masks.MODE_400 | Masks.MODE_200 | Masks.MODE_040 | Masks.MODE_020 | Masks.MODE_004),
	RWU_RWG(Masks.MODE_400 | Masks.MODE_200 | Masks.MODE_040 | Masks.MODE_020), RWXU_RWXG_RXO(Masks.MODE_700 | Masks.MODE_070 | Masks.MODE_004 | Masks.MODE_001), RWXU_RXG_XO(Masks.MODE_700 | Masks.MODE_040 | Masks.MODE_010 | Masks.MODE_001),
	/**
	 * Example: RWU is 256 | 128 = 384, octal 0600, read and write for the owner only.
	 */
	RWU(Masks.MODE_400 | Masks.MODE_200);

	/**
	 * Each mask is the decimal value of the octal mode in its name, e.g. MODE_700 is 448, octal
	 * 0700.
	 */
	private static final class Masks {
		static final int MODE_700 = 448;
		static final int MODE_400 = 256;
		static final int MODE_200 = 128;
		static final int MODE_100 = 64;
		static final int MODE_070 = 56;
		static final int MODE_040 = 32;
		static final int MODE_020 = 16;
		static final int MODE_010 = 8;
		static final int MODE_007 = 7;
		static final int MODE_004 = 4;
		static final int MODE_002 = 2;
		static final int MODE_001 = 1;
	}

	private int octal;

	private FilePermission(int octal) { this.octal = octal; }

	public int getPermission() { return octal; }

	@Override
	public String toString() { return name(); }
}
