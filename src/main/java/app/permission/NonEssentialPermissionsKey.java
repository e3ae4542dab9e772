/*
 * Type literal for Set<String>, so Guice can bind that generic set type.
 */
package app.permission;

import com.google.inject.TypeLiteral;

import java.util.Set;

public final class NonEssentialPermissionsKey extends TypeLiteral<Set<String>> {
    NonEssentialPermissionsKey() {
    }
}
