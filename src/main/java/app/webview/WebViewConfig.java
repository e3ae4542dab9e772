package app.webview;

/**
 * The settings that the agent's web views showing a server's sign-in pages share: those pages'
 * scripts run.
 */
public final class WebViewConfig {
    public static final Companion Companion = new Companion();
    private static final WebViewConfig INSTANCE = new WebViewConfig();

    private WebViewConfig() {
    }

    public boolean isJavaScriptEnabled() {
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public WebViewConfig getInstance() {
            return INSTANCE;
        }
    }
}
