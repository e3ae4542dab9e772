/*
 * Guice bindings for web bookmark handling, attached to the device models listed in the
 * RecipeGroup annotation.
 */
package app.launcher;

import com.google.inject.Singleton;

import app.feature.PayloadManager;
import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

import bookmark.BookmarkStore;
import bookmark.BrowserBookmarkStore;
import bookmark.WebBookmark;
import bookmark.WebBookmarkPolicy;
import bookmark.WebBookmarkSettings;
import bookmark.WebBookmarkStorage;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("web-bookmark")
public class WebBookmarkModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Adds WebBookmarkSettings under the key "WebBookmark" to the apply-command map binder
        // from the base module, so a command with that name resolves to it.
        getApplyCommandBinder().addBinding("WebBookmark").to(WebBookmarkSettings.class);

        // The WebBookmark qualifier keeps this PayloadManager apart from other bindings of that
        // type, and Singleton gives one shared policy.
        bind(PayloadManager.class).annotatedWith(WebBookmark.class).to(WebBookmarkPolicy.class).in(Singleton.class);
        bind(BookmarkStore.class).to(BrowserBookmarkStore.class).in(Singleton.class);
        // Bound to itself as a singleton, so all its consumers share one instance.
        bind(WebBookmarkStorage.class).in(Singleton.class);
    }
}
