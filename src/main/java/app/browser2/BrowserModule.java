/*
 * Guice module that wires browser policy handling. It collects every BundleSource into a set
 * qualified with BundleSourceSet, binds the appliers, policy commands and upgrade handler as
 * singletons, and registers three apply commands by name. BrowserPolicyApplier later merges the
 * bundles from that set into one restrictions bundle.
 */
package app.browser2;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.script.CommandProvider;

import app.modules.BaseBindingsModule;

import chrome.proxy.ChromeProxyConfigProvider;
import chrome.proxy.ChromeProxyPolicy;
import app.restrictions.AppRestrictionsApplier;
import bookmarks.ChromeBookmarkStorage;
import upgrade.WebFilterUpgradeHandler;
import web.filter.UrlPolicySettings;
import web.filter.WebFilterPolicy;

public class BrowserModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // The set binder is created before bindPolicies so it can add entries;
        // BrowserPolicyApplier receives this set through its BundleSourceSet parameter.
        Multibinder<BundleSource> bundleSources = Multibinder.newSetBinder(binder(), BundleSource.class, BundleSourceSet.class);
        bind(AppRestrictionsApplier.class).in(Singleton.class);
        bind(BrowserPolicyCommand.class).in(Singleton.class);
        bind(ChromeProxyPolicy.class).in(Singleton.class);
        bind(WebFilterPolicy.class).in(Singleton.class);
        bindPolicies(bundleSources);
        bind(BrowserPolicyApplier.class).in(Singleton.class);
        bind(WebFilterUpgradeHandler.class).in(Singleton.class);

        // Each command name maps to a provider built from the command class bound as a singleton
        // above.
        getApplyCommandBinder().addBinding("Browser")
                .toProvider(CommandProvider.of(BrowserPolicyCommand.class));
        getApplyCommandBinder().addBinding("ChromeProxy")
                .toProvider(CommandProvider.of(ChromeProxyPolicy.class));
        getApplyCommandBinder().addBinding("UrlBlacklist")
                .toProvider(CommandProvider.of(WebFilterPolicy.class));
    }

    /**
     * Each source class is added once, which matters because BrowserPolicyApplier.applyExcept
     * excludes sources by class.
     */
    private void bindPolicies(Multibinder<BundleSource> bundleSources) {
        bundleSources.addBinding().to(ChromeProxyConfigProvider.class).in(Singleton.class);
        bundleSources.addBinding().to(BrowserPolicies.class).in(Singleton.class);
        bundleSources.addBinding().to(UrlPolicySettings.class).in(Singleton.class);
        bundleSources.addBinding().to(ChromeBookmarkStorage.class).in(Singleton.class);
    }
}
