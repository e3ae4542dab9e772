/*
 * Final class with no members, so it declares no constants at all.
 */
package wifi;

public final class WifiConstants2 {
}
