/*
 * Empty final class with no members or behaviour.
 */
package mitano;

public final class MitaNoPlaceholder {
}
