/*
 * An empty final class that declares no fields, methods or constructors.
 */
package app.kiosk;

public final class ReservedHolder {
}
