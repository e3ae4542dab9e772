/*
 * Annotation with a required value and a respondent defaulting to "Unknown".
 */
package app.annotations;

public @interface Respondent {
    String respondent() default "Unknown";
    String value();
}
