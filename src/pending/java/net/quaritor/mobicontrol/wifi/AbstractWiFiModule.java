/*
 * Dependency bindings for the Wi-Fi feature: WiFiProcessor as the Feature, WifiNetworkAdder as the
 * WifiController and MotoWiFi802dManager as the FileOutputHandler, each as a singleton.
 */
package net.quaritor.mobicontrol.wifi;

import app.feature.Feature;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import wifi.FileOutputHandler;
import wifi.WifiController;
import wifi.WifiNetworkAdder;

public abstract class AbstractWiFiModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(FileOutputHandler.class).to(MotoWiFi802dManager.class).in(Singleton.class);
        bind(WifiController.class).to(WifiNetworkAdder.class).in(Singleton.class);

        bind(Feature.class).to(WiFiProcessor.class).in(Singleton.class);
    }
}
