/*
 * Mutable size and offset pair; both fields are volatile, so a value written on one thread is seen
 * on another. copyFrom reads offset and then size one at a time, not as a single atomic pair.
 * equals and hashCode both use the two values.
 */
package app.events2;

public class Progress {

	private volatile long size;
	private volatile long offset;

	@SuppressWarnings("PMD.LinguisticNaming")
	public void copyFrom(final Progress progress) {
		this.offset = progress.getOffset();
		this.size = progress.getSize();
	}

	public long getOffset() {
		return offset;
	}

	public long getSize() {
		return size;
	}

	public void setOffset(final long offset) {
		this.offset = offset;
	}

	public void setSize(final long size) {
		this.size = size;
	}

	@Override
	public boolean equals(final Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof Progress)) {
			return false;
		}
		Progress other = (Progress) object;
		if (offset != other.offset) {
			return false;
		}
		return size == other.size;
	}

	@Override
	public int hashCode() {
		return 31 * (int) (size ^ (size >>> 32)) + (int) (offset ^ (offset >>> 32));
	}
}
