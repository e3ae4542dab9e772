/*
 * Names the generic type Set<String> as a concrete TypeLiteral subclass, the key under which
 * DefaultWhitelistModule binds its whitelist.
 */
package garvanix;

import com.google.inject.TypeLiteral;

import java.util.Set;

public final class WhitelistTypeLiteral extends TypeLiteral<Set<String>> {
    WhitelistTypeLiteral(){
        super();
    }
}
