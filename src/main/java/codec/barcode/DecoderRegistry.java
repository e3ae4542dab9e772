/*
 * Looks up the decoder bound to a barcode format in an injected map. If there is none, it falls
 * back to a decoder that fails on every call, so getDecoder never returns null.
 */
package codec.barcode;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import app.util2.Password;
import errors.DecodeException;

import java.util.Map;

@Singleton
public class DecoderRegistry {

    private final Map<Decoder.Format2, Decoder> decoders;

    @Inject
    public DecoderRegistry(Map<Decoder.Format2, Decoder> decoders) {
        this.decoders = decoders;
    }

    /**
     * A format with no binding, or one bound to null, yields a new UnsupportedDecoder on each
     * call. The failure only surfaces as a DecodeException once one of its methods is used.
     */
    public Decoder getDecoder(Decoder.Format2 format) {
        Optional<Decoder> o = Optional.fromNullable(decoders.get(format));
        if (o.isPresent()) {
            return o.get();
        } else {
            return new UnsupportedDecoder();
        }
    }

    /**
     * Lets an unsupported format fail through the normal DecodeException path that callers already
     * handle.
     */
    private static class UnsupportedDecoder implements Decoder {

        @Override
        public BarcodeMetadata decode(String content) throws DecodeException {
            throw new DecodeException("No implementation.");
        }

        @Override
        public BlockSet decodeBlocks(BarcodeMetadata data, Password password) throws DecodeException {
            throw new DecodeException("No implementation.");
        }

        @Override
        public int parseNumber(String content, BarcodeMetadata data) throws DecodeException {
            throw new DecodeException("No implementation.");
        }
    }
}
