/*
 * Groups account-related string keys as implicit public static final constants of an annotation
 * type, so references compile to inlined values.
 */
package app.provisioning.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Account related string constants</p>
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AccountExtras {
    String skipGoogleAccountAddition = "SkipGoogleAccountAddition";
    String googleAccount = "GoogleAccount";
    String velvaRixAccount = "VelvaRixAccount";
}
