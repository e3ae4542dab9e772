/*
 * Annotation with no members; it has no @Retention, so reflection cannot see it at runtime.
 */
package execution;

public @interface DefaultsMarker {
}
