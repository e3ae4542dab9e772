/*
 * Single-method contract for types that report an int count.
 */
package app.util2;

public interface Countable
{
	int count();
}
