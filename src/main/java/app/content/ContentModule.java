/*
 * Guice module that binds the content-management services as singletons and points
 * UriGeneratorProvider at UriContentGeneratorProvider.
 */
package app.content;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import contentlibrary.ContentLibraryDownloader;

import net.quaritor.mobicontrol.core.UriContentGeneratorProvider;
import net.quaritor.mobicontrol.core.UriGeneratorProvider;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryWipeListener;

/**
 * Guice module to process content management module.
 */
@ManagedModes
@ModuleId("content-management")
public class ContentModule extends AbstractModule {

	@Override
    protected void configure() {
        bind(ContentDownloadManager.class).in(Singleton.class);
        // One shared ContentManager also means its filteredCount is shared by every caller.
        bind(ContentManager.class).in(Singleton.class);
        bind(ContentDownloadReceiver.class).in(Singleton.class);
        bind(ContentLibraryWipeListener.class).in(Singleton.class);
        bind(ContentLibraryDownloader.class).in(Singleton.class);
        bindUriGenerator();

    }

	/**
	 * Kept separate and protected so a subclass can bind a different UriGeneratorProvider.
	 */
	protected void bindUriGenerator() {
        bind(UriGeneratorProvider.class).to(UriContentGeneratorProvider.class);
	}
}
