/*
 * Guice module carrying the Google detector group and the same AFW device model list as
 * AfwChromeModule. It registers the WebBookmark apply command and binds the bookmark policy, store
 * and storage as singletons.
 */
package app.browser2;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.feature.PayloadManager;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import bookmark.BookmarkStore;
import bookmark.WebBookmark;
import bookmark.WebBookmarkPolicy;
import bookmark.WebBookmarkSettings;
import bookmark.WebBookmarkStorage;
import bookmarks.ManagedBookmarkSource;

@ModuleId("web-bookmark")
@DetectorGroup(Vendor2.GOOGLE)
@RecipeGroup({
        DeviceModel2.AFW_MANAGED_PROFILE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_COPE_MANAGED_PROFILE,
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
public class WebBookmarkModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Unlike the BrowserModule commands, this binds straight to the settings class rather than
        // through CommandProvider.
        getApplyCommandBinder().addBinding("WebBookmark").to(WebBookmarkSettings.class);

        // Only PayloadManager qualified with WebBookmark resolves to WebBookmarkPolicy; the
        // unqualified type is not bound here.
        bind(PayloadManager.class).annotatedWith(WebBookmark.class).to(WebBookmarkPolicy.class).in(Singleton.class);
        // Anything injecting BookmarkStore receives the single ManagedBookmarkSource.
        bind(BookmarkStore.class).to(ManagedBookmarkSource.class).in(Singleton.class);
        bind(WebBookmarkStorage.class).in(Singleton.class);
    }
}
