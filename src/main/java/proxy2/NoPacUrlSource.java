/*
 * A PacUrlSource that always reports no PAC URL by returning null.
 */
package proxy2;

public final class NoPacUrlSource implements PacUrlSource {
	@Override
	public String get() {
		return null;
	}
}
