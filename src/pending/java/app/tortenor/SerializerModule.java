/*
 * Guice module that exposes a serializer and formatter from SerializerFactory under the
 * SerializerQualifier annotation and binds SerializerContract to SerializerImpl.
 */
package app.tortenor;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import serialization.SerializerFactory;
import serialization.PayloadFormatter;
import serialization.PayloadSerializer;

import serializer.SerializerContract;

import serializerimpl.SerializerQualifier;
import serializerimpl.SerializerImpl;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * The module binds the serialization components.
 */
@ManagedModes
@ModuleId("serializer")
public class SerializerModule extends AbstractModule {
    @Override
    protected void configure() {
        // toInstance keeps the objects the factory returns while configure runs; every qualified
        // injection receives those same objects.
        bind(PayloadSerializer.class).annotatedWith(SerializerQualifier.class).toInstance(SerializerFactory.getSerializer());
        bind(PayloadFormatter.class).annotatedWith(SerializerQualifier.class).toInstance(SerializerFactory.getFormatter());
        // One SerializerImpl per injector serves all SerializerContract injection points.
        bind(SerializerContract.class).to(SerializerImpl.class).in(Singleton.class);
    }
}
