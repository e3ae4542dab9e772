/*
 * Pairs each proxy mode's stored integer code with the mode string that Chrome's policy expects.
 * DEFAULT has no Chrome string and stands for "no policy".
 */
package chrome.proxy;

public enum ProxyMode {
	DIRECT("direct", 0),
	PAC_SCRIPT("pac_script", 1),
	AUTO_DETECT("auto_detect", 2),
	FIXED_SERVERS("fixed_servers", 3),
	SYSTEM("system", 4),
	DEFAULT("", 5);

	private final String chromeKey;
	private final int value;

	ProxyMode(String chromeKey, int value) {
		this.chromeKey = chromeKey;
		this.value = value;
	}

	public static ProxyMode fromValue(int value) {
		for (ProxyMode v : values())
			if (v.getValue() == value) return v;
		// Any unmatched code falls back to DIRECT, not DEFAULT. For example, 7 gives a direct
		// connection.
		return DIRECT;
	}

	public String getChromeKey() {
		return chromeKey;
	}

	public int getValue() {
		return value;
	}
}
