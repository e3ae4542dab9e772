/*
 * Launches a URL string and returns whether an implementation handled it.
 */
package app.kiosk;

import app.launch.LaunchException;

public interface UrlLauncher {
	public boolean launch(String url) throws LaunchException;
}
