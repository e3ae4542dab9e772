/*
 * Accepts every URL by reporting success without opening or checking anything.
 */
package app.kiosk;

public class AllowAllUrlLauncher implements UrlLauncher {

	@Override
	public boolean launch(String url) {
		return true;
	}

}
