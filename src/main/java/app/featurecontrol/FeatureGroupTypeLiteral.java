/*
 * Captures AlwaysOnVpnFeature as a Guice TypeLiteral so it can serve as a binding target.
 */
package app.featurecontrol;

import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.featurecontrol.AlwaysOnVpnFeature;

public final class FeatureGroupTypeLiteral extends TypeLiteral<AlwaysOnVpnFeature> {
}
