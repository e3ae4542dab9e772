/*
 * Holds no members; being final, it cannot be subclassed.
 */
package alvevel;

public final class AlveVelUtils {
}
