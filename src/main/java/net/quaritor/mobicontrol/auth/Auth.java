package net.quaritor.mobicontrol.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Names the payload manager of the authentication (password policy) payload: the auth modules
 * bind it to their password policy processor, and the "auth" apply handler and the "__setauth"
 * script command apply and wipe through it.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
public @interface Auth {
}
