package codec.barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * The staging barcode decoders by format (written: DecoderRegistry takes this map, which no module
 * of the first commit binds): the plain format and the two AES ones, each with a password or with
 * the fixed key.
 */
@ManagedModes
@ModuleId("mobiscan-decoders")
public class BarcodeDecoderModule extends AbstractModule {
    @Override
    protected void configure() {
        MapBinder<Decoder.Format2, Decoder> decoders = MapBinder.newMapBinder(binder(), Decoder.Format2.class, Decoder.class);
        decoders.addBinding(Decoder.Format2.SIMPLE).to(BlockDecoder.class).in(Singleton.class);
        decoders.addBinding(Decoder.Format2.AES_CBC_256).to(AesCbcDecoder.class).in(Singleton.class);
        decoders.addBinding(Decoder.Format2.AES_CBC_256_FIXED).to(AesCbcDecoder.class).in(Singleton.class);
        decoders.addBinding(Decoder.Format2.AES_GCM_256).to(AesGcmDecoder.class).in(Singleton.class);
        decoders.addBinding(Decoder.Format2.AES_GCM_256_FIXED).to(AesGcmDecoder.class).in(Singleton.class);
    }
}
