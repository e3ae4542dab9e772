/*
 * One parameterless operation with no result, run by calling invoke.
 */
package app.events2;

public interface Task3 {

	void invoke();
}
