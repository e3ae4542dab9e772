/*
 * Empty annotation with no members, not readable at runtime.
 */
package app.annotations;

public @interface Tag {
}
