/*
 * Byte size units, each holding a divisor in bytes per unit, an upper boundary in bytes and a
 * StringKey for its label. Each boundary equals the next unit's divisor, and the gigabyte unit's
 * boundary is 0.
 */
package app.util2;

import strings.StringKey;

public enum StorageUnit
{
	BYTES(1L, 1024L, StringKey.BYTES),
	BYTES_IN_KILOBYTE(1024L, 1048576L, StringKey.KB),
	BYTES_IN_MEGABYTE(1048576L, 1073741824L, StringKey.MB),
	BYTES_IN_GIGABYTE(1073741824L, 0L, StringKey.GB);

	private final long divisor;
	private final long upperBoundary;
	private final StringKey systemString;

	private StorageUnit(final long divisor, final long boundary, final StringKey systemString)
	{
		this.upperBoundary = boundary;
		this.divisor = divisor;
		this.systemString = systemString;
	}

	public long getDivisor()
	{
		return this.divisor;
	}

	public StringKey getSystemString()
	{
		return this.systemString;
	}

	public long getUpperBoundary()
	{
		return this.upperBoundary;
	}
}
