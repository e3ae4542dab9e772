/*
 * An empty final class: it declares no members and cannot be extended.
 */
package app.agent2;

public final  class HardwareUtils {
}
