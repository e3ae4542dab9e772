/*
 * Guice binding annotation that selects the PayloadManager injected into WebBookmarkSettings.
 */
package bookmark;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface WebBookmark {
}
