/*
 * Same passcode reset behaviour as its parent, registered under a different authority; only
 * getAuthority is overridden, and its static Companion field hides the parent's with an
 * ElmCompanion instance.
 */
package net.quaritor.securecontentlibrary;

public final class ResetPasscodeContentProviderElm extends ResetPasscodeContentProvider {
	private final static String AUTHORITY = "net.quaritor.mobicontrol.elm.clearPasscode";
	public static final ElmCompanion Companion = new ElmCompanion();

	@Override
	public String getAuthority() {
		return AUTHORITY;
	}

	public static final class ElmCompanion {
		private ElmCompanion() {
		}
	}
}
