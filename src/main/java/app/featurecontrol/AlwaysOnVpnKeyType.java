/*
 * Type literal for PolicyStep, used to build the feature-set binding key.
 */
package app.featurecontrol;

import com.google.inject.TypeLiteral;

public final class AlwaysOnVpnKeyType extends TypeLiteral<PolicyStep> {
}
