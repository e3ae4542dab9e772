/*
 * Guice binding annotation that picks WallpaperSection as the wallpaper PayloadManager.
 */
package wallpaper;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface WallpaperQualifier {
}
