/*
 * Contract for types that report whether they are enabled.
 */
package app.util2;

public interface Toggleable
{
	boolean isEnabled();
}
