package policy.feature;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.reporting.ServerFeatureReporter;

import static policy.feature.FeatureType.*;

/**
 * The payload registry of the "ds-reporting" modules: for each payload type, the command that
 * applies it (its report's payload command) and the code reported to the server, bound into the
 * maps that {@link PayloadRegistry} reads, and the sink that sends the feature reports. The
 * subclasses add their types through the hooks, each type once.
 */
public abstract class PolicyModule extends AbstractModule {

    @Override
    protected void configure() {
        bindPayloadStrings(MapBinder.newMapBinder(binder(), FeatureType.class, String.class));
        bindPayloadCodes(MapBinder.newMapBinder(binder(), FeatureType.class, Integer.class));
        bind(PayloadRegistry.class).in(Singleton.class);
        bindReportSink();
    }

    /**
     * The apply sections that every agent has, for the types no subclass names.
     */
    protected void bindPayloadStrings(final MapBinder<FeatureType, String> nameBinder) {
        nameBinder.addBinding(AUTHENTICATION).toInstance("apply auth");
        nameBinder.addBinding(APN).toInstance("apply apn");
        nameBinder.addBinding(PHONE_CALL_POLICY).toInstance("apply callpolicy");
        nameBinder.addBinding(ANTIVIRUS).toInstance("apply antivirus");
        nameBinder.addBinding(WEB_FILTER).toInstance("apply UrlBlacklist");
        nameBinder.addBinding(WEB_CLIP).toInstance("apply Webclips");
        nameBinder.addBinding(DEVICE_FEATURE_CONTROL).toInstance("apply featurecontrol");
        nameBinder.addBinding(HOTSPOT).toInstance("apply WifiAp");
        nameBinder.addBinding(FIREWALL).toInstance("apply Firewall");
        nameBinder.addBinding(LOCK_TASKS).toInstance("apply FenraFen");
        nameBinder.addBinding(WALLPAPER).toInstance("apply Wallpaper");
        nameBinder.addBinding(SSO).toInstance("apply SSO");
        nameBinder.addBinding(MICROSOFT_SSO).toInstance("apply SSO_MICROSOFT");
        nameBinder.addBinding(ZENVOVO_SSO).toInstance("apply SSO_ZENVOVO");
        nameBinder.addBinding(WEB_BOOKMARK).toInstance("apply WebBookmark");
        nameBinder.addBinding(CREDENTIAL_MANAGEMENT).toInstance("apply CredentialManagement");
    }

    /**
     * The codes differ by agent; the subclasses bind them.
     */
    protected void bindPayloadCodes(final MapBinder<FeatureType, Integer> codeBinder) {
    }

    protected void bindReportSink() {
        bind(ReportSink.class).to(ServerFeatureReporter.class);
        bind(ServerFeatureReporter.class).in(Singleton.class);
    }
}
