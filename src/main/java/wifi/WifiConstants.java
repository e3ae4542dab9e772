/*
 * Declares an empty final class with no fields or methods.
 */
package wifi;

public final class WifiConstants {
}
