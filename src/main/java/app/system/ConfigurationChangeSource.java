/*
 * Lets callers register and remove Consumers that receive Android Configuration changes.
 */
package app.system;

import android.content.res.Configuration;

import androidx.core.util.Consumer;

public interface ConfigurationChangeSource {

  void addOnConfigurationChangedListener(final Consumer<Configuration> listener);

  void removeOnConfigurationChangedListener(final Consumer<Configuration> listener);
}
