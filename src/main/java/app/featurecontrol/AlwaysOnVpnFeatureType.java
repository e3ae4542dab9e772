/*
 * Type literal for AlwaysOnVpnFeature, passed to Guice as a binding target.
 */
package app.featurecontrol;

import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.featurecontrol.AlwaysOnVpnFeature;

public final class AlwaysOnVpnFeatureType extends TypeLiteral<AlwaysOnVpnFeature> {
}
