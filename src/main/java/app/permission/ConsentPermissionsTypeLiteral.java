/*
 * Carries the Set<String> generic type for the consent-requiring permissions binding.
 */
package app.permission;

import com.google.inject.TypeLiteral;

import java.util.Set;

public final class ConsentPermissionsTypeLiteral extends TypeLiteral<Set<String>> {
    ConsentPermissionsTypeLiteral() {
    }
}
