/*
 * Declares an empty final class with no members or behavior.
 */
package app.certificate;

public final class EmptyCertificateHolder {
}
