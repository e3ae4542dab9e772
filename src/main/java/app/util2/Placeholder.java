/*
 * Declares an empty final class with no members or behavior.
 */
package app.util2;

public final class Placeholder {
}
