/*
 * Binds the DISABLE_UNKNOWN_SOURCES observable setting to the DisableUnknownSources name and
 * leaves observation and toasting to ObservableSettingFeature. This class only supplies the
 * localized toast text.
 */
package app.restrictions2;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;
import app.featurecontrol.ObservableSettingFeature;
import app.featurecontrol.SettingsStore;
import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;
import strings.StringKey;
import strings.StringRetriever;
import devicepolicy2.SettingsKey;

/**
 * Unknown sources toast feature
 */
public final class UnknownSourcesToastFeature extends ObservableSettingFeature {
    private final StringRetriever stringRetriever;

    @Inject
    public UnknownSourcesToastFeature(StringRetriever stringRetriever,
                                      SettingsStore observableSettingsFeatureManager,
                                      TimedValueCache toaster,
                                      SettingsStorage settingsStorage) {
        // The null checks below run after super, so a null argument has already reached the base
        // constructor before it is rejected here.
        super(observableSettingsFeatureManager, SettingsKey.DISABLE_UNKNOWN_SOURCES, toaster, settingsStorage, "DisableUnknownSources");
        Intrinsics.checkNotNullParameter(stringRetriever, "stringRetriever");
        Intrinsics.checkNotNullParameter(observableSettingsFeatureManager, "observableSettingsFeatureManager");
        Intrinsics.checkNotNullParameter(toaster, "toaster");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");

        this.stringRetriever = stringRetriever;
    }

    @Override
    protected String getToastMessage() {
        String string = stringRetriever.getString(StringKey.RESTRICT_UNKNOWN_SOURCES);
        // The retriever's result is null-checked on each call, so a missing string fails at the
        // toast lookup instead of producing a null message.
        Intrinsics.checkNotNullExpressionValue(string, "getSystemString(...)");
        return string;
    }
}
