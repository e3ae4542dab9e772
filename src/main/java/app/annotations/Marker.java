/*
 * Empty annotation with no members; lacking @Retention, it is not readable at runtime.
 */
package app.annotations;

public @interface Marker {
}
