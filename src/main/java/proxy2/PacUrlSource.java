/*
 * Supplies a PAC file URL as a string, or null when none applies.
 */
package proxy2;

public interface PacUrlSource {
	public String get();
}
