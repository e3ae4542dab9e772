/*
 * Captures the generic type ValueHolder<WifiSecurityLevel> in a subclass, because Java erases type
 * arguments at runtime and Guice needs the full type to bind it.
 */
package app.featurecontrol;

import com.google.inject.TypeLiteral;

import net.quaritor.mobicontrol.featurecontrol.WifiSecurityLevel;

public final class FeatureStateTypeLiteral extends TypeLiteral<ValueHolder<WifiSecurityLevel>> {

    FeatureStateTypeLiteral() {
    }
}
