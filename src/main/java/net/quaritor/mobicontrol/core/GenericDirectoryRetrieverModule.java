/*
 * Guice module registered under the id android-directory-retriever that binds DirectoryProvider to
 * AndroidDirectoryProvider without scope, so each injection gets a new instance.
 */
package net.quaritor.mobicontrol.core;

import com.google.inject.AbstractModule;

import app.storage2.DirectoryProvider;
import app.storage2.AndroidDirectoryProvider;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("android-directory-retriever")
public class GenericDirectoryRetrieverModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DirectoryProvider.class).to(AndroidDirectoryProvider.class);
    }
}
