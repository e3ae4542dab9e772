/*
 * Builds the three component lists that the polling controller injects and binds each under a
 * fixed name. configure fills a fresh list through each protected add hook, then binds that exact
 * list instance. Subclasses change a list by overriding its hook, usually calling super to keep
 * these defaults. The names telveFenAllowedComponents, telveFenBlockedComponents and
 * accessibilityNativeAllowedComponents must match the Named parameters of TelveFenController's
 * constructor. Each hook runs once per configure call, in the order allowed, blocked, native.
 */
package telvefen;

import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;

import app.modules.BaseBindingsModule;

/**
 * Exposes bindings for the allowed, blocked and native allowed components required for the polling.
 */
public abstract class TelveFenModuleBase extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Bind allowed components required for polling purposes.
        List<String> allowedPollingPackages = new ArrayList<>();
        // The hook is dispatched to any subclass override, so the list is complete before it is
        // bound.
        addPollingAllowedComponents(allowedPollingPackages);
        bindPollingAllowedComponents(allowedPollingPackages);

        // Bind blocked components.
        List<String> blockedPollingPackages = new ArrayList<>();
        addPollingBlockedComponents(blockedPollingPackages);
        bindPollingBlockedComponents(blockedPollingPackages);

        // Bind native allowed while polling components.
        List<String> nativeAllowedPackages = new ArrayList<>();
        addNativeAllowedComponents(nativeAllowedPackages);
        bindNativeAllowedComponents(nativeAllowedPackages);
    }

    /**
     * Allowed entries are mostly fully qualified activity class names spread over several
     * packages. A few use the package/.Class form instead, such as the AddSwitchPopup and
     * TutorialPopup entries. Order follows insertion, because the list is an ArrayList.
     */
    protected void addPollingAllowedComponents(List<String> allowedSettingsComponents) {
        allowedSettingsComponents.add("com.android.settings.Settings$AccessibilitySettingsActivity");
        allowedSettingsComponents.add("com.android.settings.SubSettings");
        allowedSettingsComponents.add("com.android.settings.homepage.DeepLinkHomepageActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.homepage.AccessibilityHomepageActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.core.winset.activity.SubSettings");
        allowedSettingsComponents.add("com.samsung.accessibility.SubActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$GestureNavigationSettingsActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$TextToSpeechSettingsActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.vision.color.ColorAdjustmentMainActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.vision.color.ColorLensMainActivity");
        allowedSettingsComponents.add("com.samsung.android.settings.display.SecFontSizeActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$SecScreenSizeActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.Activities$UniversalSwitchFirstTutorialActivity");
        allowedSettingsComponents.add("com.sec.hearingadjust.HearingdroPreset");
        allowedSettingsComponents.add("com.android.packageinstaller.permission.ui.GrantPermissionsActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.aboutpage.AboutPageActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$AccessibilityInstalledServiceActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.sounddetector.ui.main.LegalInformationActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.aboutpage.OpenSourceLicensesActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.Activities$AboutPageActivity");
        allowedSettingsComponents.add("com.samsung.accessibility/.universalswitch.AddSwitchPopup");
        allowedSettingsComponents.add("com.samsung.accessibility.universalswitch.Activities$ChangeSwitchListActivity");
        allowedSettingsComponents.add("com.samsung.accessibility/.universalswitch.TutorialPopup");
        allowedSettingsComponents.add("com.samsung.accessibility.Activities$AddSwitchActivity");
        allowedSettingsComponents.add("com.samsung.accessibility.universalswitch.Activities$AddSwitchActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$DisplaySettingsActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$MousePointerSettingsActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$SecFontSizeActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$SecScreenZoomActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$CaptioningSettingsActivity");
        allowedSettingsComponents.add("com.android.settings.Settings$AccessibilityDaltonizerSettingsActivity");
    }

    /**
     * Blocked entries mix bare package names with full activity names. com.android.settings and
     * com.samsung.accessibility also appear in the native allowed list, so while polling, those
     * packages are passed to the manager as blocked and also stored as native allowed by the
     * controller.
     */
    protected void addPollingBlockedComponents(List<String> blockedSettingsComponents) {
        blockedSettingsComponents.add("com.android.settings");
        blockedSettingsComponents.add("com.android.settings.intelligence");
        blockedSettingsComponents.add("com.android.settings.intelligence.search.SearchActivity");
        blockedSettingsComponents.add("com.samsung.accessibility");
        blockedSettingsComponents.add("com.google.android.settings.intelligence");
        blockedSettingsComponents.add("com.google.android.settings.intelligence.modules.search.SearchActivity");
    }

    /**
     * TelveFenController passes these package names to setPackages when polling starts.
     */
    protected void addNativeAllowedComponents(List<String> nativeAllowedSettingsComponents) {
        nativeAllowedSettingsComponents.add("com.android.settings");
        nativeAllowedSettingsComponents.add("com.samsung.accessibility");
    }

    /**
     * toInstance binds this very ArrayList, so every injection receives the same mutable list and
     * any change to it is seen by all holders.
     */
    private void bindPollingAllowedComponents(List<String> allowedSettingsComponents) {
        bind(new TypeLiteral<List<String>>() {})
                .annotatedWith(Names.named("telveFenAllowedComponents"))
                .toInstance(allowedSettingsComponents);
    }

    /**
     * The name must stay in sync with the Named blocked parameter of TelveFenController, or that
     * injection fails.
     */
    private void bindPollingBlockedComponents(List<String> blockedSettingsComponents) {
        bind(new TypeLiteral<List<String>>() {})
                .annotatedWith(Names.named("telveFenBlockedComponents"))
                .toInstance(blockedSettingsComponents);
    }

    /**
     * This binding exists only in modules that run this configure; DisabledTelveFenModule does
     * not.
     */
    private void bindNativeAllowedComponents(List<String> nativeAllowedSettingsComponents) {
        bind(new TypeLiteral<List<String>>() {})
                .annotatedWith(Names.named("accessibilityNativeAllowedComponents"))
                .toInstance(nativeAllowedSettingsComponents);
    }
}
