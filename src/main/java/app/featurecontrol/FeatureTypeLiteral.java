/*
 * Captures PolicyStep as a Guice TypeLiteral so it can be used to build binding keys.
 */
package app.featurecontrol;

import com.google.inject.TypeLiteral;

public final class FeatureTypeLiteral extends TypeLiteral<PolicyStep> {
}
