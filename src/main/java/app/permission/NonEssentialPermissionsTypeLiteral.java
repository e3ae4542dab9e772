/*
 * Carries the Set<String> generic type for the non-essential permissions binding.
 */
package app.permission;

import com.google.inject.TypeLiteral;

import java.util.Set;

public final class NonEssentialPermissionsTypeLiteral extends TypeLiteral<Set<String>> {
    NonEssentialPermissionsTypeLiteral() {
    }
}
