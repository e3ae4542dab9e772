/*
 * Translates the agent's Browser settings section into a Chrome restrictions bundle. A fixed table
 * pairs each agent setting key with a policy object that reads the stored value and writes one or
 * more Chrome keys. buildBundle walks the table and lets each policy write into a fresh bundle.
 * BrowserPolicyCommand uses the result to decide whether to apply, and BrowserPolicyApplier merges
 * it with the other bundle sources.
 */
package app.browser2;

import static app.browser2.BooleanPolicy.InversionMode.INVERTED;
import static app.browser2.BooleanPolicy.InversionMode.NORMAL;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

import app.settings.SettingsStorage;

import util.MapFactory;

public class BrowserPolicies extends BrowserSettingsSection implements BundleSource {
    /**
     * Keys come in pairs: the agent setting name first, then the Chrome policy key it produces.
     */
    private static final String DISABLE_INCOGNITO_KEY = "DisableIncognitoMode";
    private static final String INCOGNITO_KEY = "IncognitoModeAvailability";
    private static final String DISABLE_LOCATION_KEY = "DisableLocationTracking";
    private static final String GEOLOCATION_KEY = "DefaultGeolocationSetting";
    private static final String DISABLE_JAVASCRIPT_KEY = "DisableJavaScript";
    private static final String JAVASCRIPT_KEY = "DefaultJavaScriptSetting";
    private static final String DISABLE_AUTOFILL_KEY = "DisableAutofill";
    private static final String AUTOFILL_ENABLED_KEY = "AutoFillEnabled";
    private static final String ENFORCE_SAFE_SEARCH_KEY = "EnforceSafeSearch";
    private static final String FORCE_SAFE_SEARCH_KEY = "ForceSafeSearch";
    private static final String DISABLE_HISTORY_KEY = "DisableBrowserHistory";
    private static final String HISTORY_SAVING_KEY = "SavingBrowserHistoryDisabled";
    private static final String DISABLE_PASSWORD_MANAGER_KEY = "DisablePasswordManagement";
    private static final String PASSWORD_MANAGER_KEY = "PasswordManagerEnabled";
    private static final String ENABLE_TRANSLATION_KEY = "EnableTranslation";
    private static final String TRANSLATE_KEY = "TranslateEnabled";
    private static final String DISABLE_PREFETCH_KEY = "DisablePrefetching";
    private static final String DNS_PREFETCH_KEY = "DnsPrefetchingEnabled";
    private static final String DISABLE_BOOKMARK_EDIT_KEY = "DisableBookmarkEdit";
    private static final String BOOKMARK_EDIT_KEY = "EditBookmarksEnabled";
    private static final String ENABLE_ALTERNATE_ERROR_PAGES_KEY = "EnableAlternateErrorPages";
    private static final String ALTERNATE_ERROR_PAGES_KEY = "AlternateErrorPagesEnabled";
    private static final String DISABLE_SEARCH_SUGGEST_KEY = "DisableSearchSuggestions";
    private static final String SEARCH_SUGGEST_KEY = "SearchSuggestEnabled";
    private static final String SEARCH_PROVIDER_KEY = "DefaultSearchProvider";
    private static final String DISABLE_POPUPS_KEY = "DisablePopups";
    private static final String DEFAULT_POPUPS_KEY = "DefaultPopupsSetting";
    private static final String ALLOW_COOKIES_KEY = "AllowCookies";
    private static final String DISABLE_DATA_COMPRESSION_KEY = "DisableDataCompression";
    private static final String DATA_COMPRESSION_PROXY_KEY = "DataCompressionProxyEnabled";

    /**
     * Integers for Chrome's choice policies; ChoicePolicy entries below write BLOCK_VALUE when the
     * agent flag is true, so DisableLocationTracking true gives DefaultGeolocationSetting 2.
     */
    private static final int ALLOW_VALUE = 1;
    private static final int BLOCK_VALUE = 2;

    // Agent setting key -> Chrome policy written from its value
    private static final Map<String, BasePolicy<?>> POLICY_MAP;
    static {
        // The array alternates agent key and policy. Worked cases: DisableIncognitoMode true gives
        // IncognitoModeAvailability int 1; DisableAutofill true with INVERTED gives
        // AutoFillEnabled int 0; DisablePasswordManagement true with INVERTED gives
        // PasswordManagerEnabled false; EnableTranslation true gives TranslateEnabled int 1.
        POLICY_MAP = Collections.unmodifiableMap(MapFactory.fromPairs(new Object[]{
                DISABLE_INCOGNITO_KEY, new InvertedBooleanPolicy(INCOGNITO_KEY, NORMAL),
                DISABLE_LOCATION_KEY, new ChoicePolicy(GEOLOCATION_KEY, BLOCK_VALUE, ALLOW_VALUE),
                DISABLE_JAVASCRIPT_KEY, new ChoicePolicy(JAVASCRIPT_KEY, BLOCK_VALUE, ALLOW_VALUE),
                DISABLE_AUTOFILL_KEY, new InvertedBooleanPolicy(AUTOFILL_ENABLED_KEY, INVERTED),
                ENFORCE_SAFE_SEARCH_KEY, new BooleanPolicy(FORCE_SAFE_SEARCH_KEY, NORMAL),
                DISABLE_HISTORY_KEY, new BooleanPolicy(HISTORY_SAVING_KEY, NORMAL),
                DISABLE_PASSWORD_MANAGER_KEY, new BooleanPolicy(PASSWORD_MANAGER_KEY, INVERTED),
                ENABLE_TRANSLATION_KEY, new InvertedBooleanPolicy(TRANSLATE_KEY, NORMAL),
                DISABLE_PREFETCH_KEY, new BooleanPolicy(DNS_PREFETCH_KEY, INVERTED),
                DISABLE_BOOKMARK_EDIT_KEY, new BooleanPolicy(BOOKMARK_EDIT_KEY, INVERTED),
                ENABLE_ALTERNATE_ERROR_PAGES_KEY, new BooleanPolicy(ALTERNATE_ERROR_PAGES_KEY, NORMAL),
                DISABLE_SEARCH_SUGGEST_KEY, new BooleanPolicy(SEARCH_SUGGEST_KEY, INVERTED),
                SEARCH_PROVIDER_KEY, new SearchUrlPolicy(),
                DISABLE_POPUPS_KEY, new ChoicePolicy(DEFAULT_POPUPS_KEY, BLOCK_VALUE, ALLOW_VALUE),
                ALLOW_COOKIES_KEY, new CookiesSettingPolicy(),
                DISABLE_DATA_COMPRESSION_KEY, new BooleanPolicy(DATA_COMPRESSION_PROXY_KEY, INVERTED)
        }));
    }

    @Inject
    public BrowserPolicies(SettingsStorage storage) {
        super(storage);
    }

    /**
     * Factory for the empty bundle that buildBundle fills.
     */
    public static Bundle createBundle() {
        return new Bundle();
    }

    @Override
    public Bundle getBundle() {
        return buildBundle();
    }

    /**
     * Package-private so BrowserPolicyCommand can build the bundle just to test whether it is
     * empty.
     */
    Bundle buildBundle() {
        Bundle bundle = createBundle();

        // An empty section yields an empty bundle, which BrowserPolicyCommand treats as nothing to
        // apply.
        if (getSectionSize() > 0) {
            for (Map.Entry<String, BasePolicy<?>> entry : POLICY_MAP.entrySet()) {
                // getValue is inherited from the section base class; a null stored value makes
                // applyTo add nothing for that key.
                entry.getValue().applyTo(bundle, getValue(entry.getKey()));
            }
        }

        return bundle;
    }
}
