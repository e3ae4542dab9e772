package app.util2;

import com.google.inject.ImplementedBy;

import java.util.Collection;

/**
 * The packages whose launch the work profile's on/off switch controls.
 */
@ImplementedBy(LaunchablePackages.class)
public interface AppListProvider {

    Collection<String> listPackages();
}
