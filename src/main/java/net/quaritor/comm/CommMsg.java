/*
 * Frames protocol messages to and from byte buffers in two wire formats, chosen by the marker byte
 * that follows a leading length int. Format 1 (MARKER_V1) has a fixed header, a byte-swapped body
 * size, XOR encryption with a random seed and a 16-bit checksum; format 2 (MARKER_V2) writes
 * optional header fields only when their flag bits are set. Subclasses supply only readBody and
 * writeBody. serializeWithMode builds the body, may deflate it, then writes MsgHeader and the
 * body; deserialize reads MsgHeader, checks sizes, checksum and signature, undoes encryption and
 * compression, then hands a buffer to readBody. The header's flag word is the state every step
 * reads or sets, and both entry points are synchronized on the message.
 */
package net.quaritor.comm;

import app.codec.DeflateCodec;
import app.codec.IntByteSwapper;
import app.serial.SerialBuffer;
import comm.messages.ChecksumUtil;
import comm.messages.SignatureVerificationException;
import comm.messages.SignatureVerifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommMsg {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommMsg.class);
    /**
     * Marker byte after the length int that selects format 1 in readFrom, writeTo and deserialize;
     * readFrom fails on any marker other than this and MARKER_V2.
     */
    private static final byte MARKER_V1 = (byte) 0xd5;
    private static final byte MARKER_V2 = (byte) 0xd0;

    public static final int FLAG_VERSION = 0x0004;
    public static final int FLAG_SESSION = 0x0008;

    /**
     * Bodies of this many bytes or fewer are never deflated, because the check is strictly greater
     * than.
     */
    public static final int COMPRESSION_MIN_SIZE = 100;
    /**
     * Exclusive upper bound, used when reading, for both the total frame size and the declared
     * uncompressed body size.
     */
    public static final int MAX_BODY_SIZE = 33_554_432;
    /**
     * Lower bound for the total size read from the header; deserialize rejects smaller frames.
     */
    public static final int MIN_HEADER_SIZE = 7;
    public static final short CODE_SHORT_0 = 0;
    public static final short CODE_SHORT_1 = 1;
    public static final byte LEGACY_MARKER = (byte) 0xd6;
    public static final int FLAG_EXTRA = 0x0080;
    public static final int FLAG_COMPRESSED = 0x0010;
    public static final int FLAG_ENCRYPTED = 0x0020;
    public static final int FLAG_NOTIFICATION = 0x0002;
    /**
     * Bitmask for flags: is response
     */
    public static final int FLAG_RESPONSE = 0x0001;
    public static final int FLAG_SIGNATURE = 0x0200;
    public static final int GENERAL_REQ_MSG_TYPE = 0x26;
    public static final int MSG_TYPE_80 = 0x50;
    public static final int MSG_TYPE_81 = 0x51;
    public static final int MSG_TYPE_82 = 0x52;
    public static final int MSG_TYPE_43 = 0x2B;
    public static final int MSG_TYPE_45 = 0x2D;
    public static final int MSG_TYPE_140 = 0x8C;
    public static final int RESERVED_251 = 0xFB;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_1_B = 1;
    public static final int CODE_1_C = 1;
    public static final int CODE_1_D = 1;
    public static final int CODE_0_B = 0;
    public static final int CODE_2 = 2;
    public static final int CODE_5 = 5;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_13 = 13;
    public static final int CODE_99 = 99;

    private static final int THRESHOLD_100 = 100;
    /**
     * Mixed into the seed before the per-byte key stream is built in xorInPlace.
     */
    private static final int XOR_SEED_MASK = 0x95;
    private static final int KEY_LENGTH = 7;
    private static final int FLAGS_KEEP_MASK = 15;
    private static final int CHECKSUM_LENGTH = 4;
    public static final int CODE_1_E = 1;
    public static final int CODE_5_B = 5;
    public static final int CODE_0_C = 0;
    public static final int CODE_1_F = 1;
    public static final int CODE_3 = 3;
    public static final int MSG_TYPE_21 = 0x15;
    public static final int MSG_TYPE_22 = 0x16;
    public static final int MSG_TYPE_23 = 0x17;
    public static final int MSG_TYPE_24 = 0x18;
    public static final int MSG_TYPE_25 = 0x19;
    public static final int MSG_TYPE_26 = 0x1A;
    public static final int MSG_TYPE_28 = 0x1C;
    public static final int MSG_TYPE_30 = 0x1E;
    public static final int MSG_TYPE_30_B = 0x1E;
    public static final int MSG_TYPE_31 = 0x1F;
    public static final int MSG_TYPE_32 = 0x20;
    public static final int MSG_TYPE_33 = 0x21;
    public static final int MSG_TYPE_34 = 0x22;
    public static final int MSG_TYPE_35 = 0x23;
    public static final XorCipher XOR_CIPHER = new XorCipher();
    private static final byte[] KEY_BYTES = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07};
    /**
     * Seed value for encryption
     */
    private static final int TS_SEED = 0x0045_6789;
    /**
     * Both constructors set this to 1 and nothing changes it, so every format-1 message with a
     * non-empty body is encrypted.
     */
    private final int encryptionMode;
    private final MsgHeader header;
    /**
     * Stays -1 until setMessageStatus is called; the framing code does not read it.
     */
    private int messageStatus = -1;
    /**
     * Compression is allowed for any value other than 0, and it is allowed by default.
     */
    private int compressionMode = 1;

    public CommMsg(final int msgType) {
        encryptionMode = 1;
        header = new MsgHeader(msgType);
    }

    protected CommMsg(final MsgHeader header) {
        this.header = header;
        encryptionMode = 1;
    }

    /**
     * Message types that must carry a signature when the verifier has a signing key: 0x17, 0x19,
     * 0x1C, 100 and 0x8C. Only deserialize consults this.
     */
    private boolean requiresSignature() {
        switch (header.getMsgType()) {
            case MSG_TYPE_23:
            case MSG_TYPE_25:
            case MSG_TYPE_28:
            case 100:
            case MSG_TYPE_140:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when the key provider yields a non-null, non-empty string; with no key, the
     * mandatory-signature checks in deserialize do not throw.
     */
    private boolean isSignerKeyPresent(final SignatureVerifier signatureVerifier) {
        final String signKey = signatureVerifier.getSignKeyProvider().invoke();
        return signKey != null && !signKey.isEmpty();
    }

    /**
     * Writes the whole frame into serialBuffer, discarding its previous content, using format 1
     * when commVersion is 1 and format 2 otherwise. The header is mutated along the way, so its
     * flags, body size, marker and checksum reflect the last store. Always returns true; failures
     * surface as IOException.
     */
    public synchronized boolean serializeWithMode(final SerialBuffer serialBuffer, final int commVersion) throws IOException {
        LOGGER.debug("Start to store msg {} by using COMM{}", this, CommConfig.COMPANION.getVersion());
        // FLAG_COMPRESSED - 1 is 0x000F, so only the response, notification, version and session
        // bits survive. Compression, encryption, extra and signature bits left by an earlier store
        // or read are cleared before being set again below, so writeTo emits no signature here.
        header.setFlags(header.getFlags() & FLAG_COMPRESSED - 1);
        final SerialBuffer bodyStream = new SerialBuffer();
        bodyStream.setVersion(CommConfig.COMPANION.getVersion());
        writeBody(bodyStream);
        // Uncompressed body length, which the header records even when a compressed body is sent.
        // Example: a 500-byte body that deflates to 200 bytes goes out as 200 bytes with 500 in
        // the header.
        final int nBodySize = bodyStream.getLimit();

        // compression
        if (compressionMode != 0 && nBodySize > COMPRESSION_MIN_SIZE) {
            // Format 2 passes true as the codec's boolean argument; format 1 passes false.
            final boolean forceCompression = commVersion != 1;
            final byte[] compressed = DeflateCodec.deflate(bodyStream.getData(), 0, bodyStream.getLimit(), forceCompression);
            // The deflated bytes are kept only if they are shorter; otherwise the original body
            // and a clear flag remain.
            if (compressed.length < nBodySize) {
                header.setFlags(header.getFlags() | FLAG_COMPRESSED);
                bodyStream.reset();
                bodyStream.writeAll(compressed);
            }
        }
        if (commVersion == 1) {
            // encryption
            final SerialBuffer headStream = new SerialBuffer();
            if (encryptionMode == 1 && bodyStream.getLimit() > 0) {
                header.setFlags(header.getFlags() | FLAG_ENCRYPTED);
                // Per-message random value: the body is XORed in place with ts ^ TS_SEED, and a
                // masked form of ts is written ahead of the body for the receiver.
                final SecureRandom rand = new SecureRandom();
                rand.setSeed(System.currentTimeMillis());
                int ts;
                ts = rand.nextInt();
                XOR_CIPHER.applyXor(bodyStream.getData(), 0, bodyStream.getLimit(), ts ^ TS_SEED);
                headStream.writeCount(ts ^ 0xffba985c);
            }
            // The target buffer is reset, so anything it held before is lost.
            serialBuffer.reset();
            serialBuffer.setVersion(1);
            // Format 1 stores the body size byte-swapped; deserialize swaps it back before
            // comparing sizes.
            header.setBodySize(IntByteSwapper.INSTANCE.orderInt(nBodySize));
            // The checksum field is zero while the checksum is computed, and the result is patched
            // in afterwards.
            header.setChecksum(0);
            header.setMarker(MARKER_V1);
            // store the header
            header.writeTo(serialBuffer);
            // Offset four bytes back from the end of the written header; the checksum short is
            // patched there once the whole frame exists.
            final int mark = serialBuffer.getLimit() - 4;
            // The masked seed, if any, sits between the header and the body.
            serialBuffer.writeBytesRange(headStream.getData(), 0, headStream.getLimit());
            serialBuffer.writeBytesRange(bodyStream.getData(), 0, bodyStream.getLimit());
            // Overwrites the leading length int, first written from totalSize, with the real frame
            // length.
            serialBuffer.patchInt(serialBuffer.getLimit(), 0);
            // The checksum covers the whole frame, header included, and is computed while the
            // checksum field is still zero.
            serialBuffer.patchShort(ChecksumUtil.computeChecksum(serialBuffer.getData(), 0, serialBuffer.getLimit()), mark);
        } else {
            serialBuffer.reset();
            serialBuffer.setVersion(2);
            // Format 2 keeps the uncompressed size unswapped; writeTo emits it only when
            // FLAG_COMPRESSED is set.
            header.setBodySize(nBodySize);
            header.setMarker(MARKER_V2);
            header.writeTo(serialBuffer);
            serialBuffer.writeBytesRange(bodyStream.getData(), 0, bodyStream.getLimit());
            // Puts the frame length into the leading int; format 2 carries no checksum.
            serialBuffer.patchInt(serialBuffer.getLimit(), 0);
        }
        return true;
    }

    public final int getCompressionMode() {
        return compressionMode;
    }

    public final int getMessageStatus() {
        return messageStatus;
    }

    public boolean hasSignatureFlag() {
        return (header.getFlags() & FLAG_SIGNATURE) != 0;
    }

    public final MsgHeader getHeader() {
        return header;
    }

    /**
     * Returns the header's session id field.
     */
    public int getSequenceId() {
        return header.getSessionId();
    }

    /**
     * Returns the header's attributes field, which only format 1 reads and writes.
     */
    public int getSessionId() {
        return header.getAttributes();
    }

    public int getMsgType() {
        return header.getMsgType();
    }

    public boolean isLegacyProtocol() {
        return CommConfig.COMPANION.getVersion() == CommConfig.VERSION_COMM;
    }

    public boolean isCompressed() {
        return (header.getFlags() & FLAG_COMPRESSED) != 0;
    }

    public boolean isEncrypted() {
        return (header.getFlags() & FLAG_ENCRYPTED) != 0;
    }

    /**
     * Message Flag: is notification
     *
     * @return true if this is a notification message
     */
    public boolean isNotification() {
        return (header.getFlags() & FLAG_NOTIFICATION) == FLAG_NOTIFICATION;
    }

    /**
     * Message Flag: is request only if not a response and not a notification
     *
     * @return true if this is a request
     */
    public boolean isRequest() {
        return !isResponse() && !isNotification();
    }

    /**
     * Message Flag: is response
     *
     * @return true if this is a response
     */
    public boolean isResponse() {
        return (header.getFlags() & FLAG_RESPONSE) == FLAG_RESPONSE;
    }

    protected abstract boolean readBody(SerialBuffer src) throws IOException;

    protected abstract boolean writeBody(SerialBuffer out) throws IOException;

    /**
     * Deserialize this message.
     *
     * @param serialBuffer      the input buffer
     * @param signatureVerifier instance of {@link SignatureVerifier}
     * @return true if the deserialization is successful
     */
    public synchronized boolean deserialize(final SerialBuffer serialBuffer, final SignatureVerifier signatureVerifier)
            throws IOException, SignatureVerificationException {
        // Start of this frame in the buffer; sizes and the checksum range are measured from here
        // rather than from 0.
        final int nFrom = serialBuffer.getCursor();
        if (!header.readFrom(serialBuffer)) {
            LOGGER.error("_header.deserialize failed. for {}", this);
            return false;
        }
        // Any marker that is not format 1 is treated as format 2, since readFrom has already
        // rejected other markers.
        final int commVersion = header.getMarker() == MARKER_V1 ? 1 : 2;
        LOGGER.debug("Load msg and deserialize it by using COMM{}", commVersion);
        final int nMsgSize = header.getTotalSize();
        // Rejects a total under MIN_HEADER_SIZE, at or above MAX_BODY_SIZE, or longer than the
        // bytes left from nFrom. Example: nFrom 0, limit 50 and a total of 60 fails.
        if (nMsgSize < MIN_HEADER_SIZE || nMsgSize >= MAX_BODY_SIZE || nMsgSize > serialBuffer.getLimit() - nFrom) {
            LOGGER.error("nMsgSize error/ for {}", this);
            return false;
        }
        if (commVersion == 1) {
            // The header holds only the upper 16 bits of the checksum count that was read.
            final short chk = (short) header.getChecksum();
            // clear the four bytes before the cursor before computing the checksum
            serialBuffer.patchInt(0, serialBuffer.getCursor() - 4);
            // Both & are non-short-circuit, and != binds tighter than &. The frame therefore fails
            // only when it is encrypted, carries a non-zero checksum and that checksum differs;
            // unencrypted frames and a zero checksum skip the check.
            final boolean checkRequired = isEncrypted() & chk != 0;
            if (chk != ChecksumUtil.computeChecksum(serialBuffer.getData(), nFrom, nMsgSize) & checkRequired) {
                LOGGER.error("Wrong checksum for {}", this);
                return false;
            }
        }
        // Bytes from the end of the header to the frame end; for an encrypted format-1 frame this
        // still includes the seed.
        int nBodySize = nMsgSize - (serialBuffer.getCursor() - nFrom);

        // A present signature must verify or an exception is thrown. A missing flag or an empty
        // signature throws only for the types in requiresSignature and only when a signing key
        // exists; otherwise an empty signature is just logged.
        if (hasSignatureFlag()) {
            final byte[] signature = header.getSignature();
            if (signature.length == 0) {
                LOGGER.error("Signature in message header is empty");
                if (requiresSignature() && isSignerKeyPresent(signatureVerifier)) {
                    throw new SignatureVerificationException("Message (type: " + header.getMsgType() + ") signature verification failed: no signature");
                }
            } else {
                // The signature is checked over the body bytes exactly as received, before
                // decryption and decompression.
                final byte[] messageBody = new byte[nBodySize];
                System.arraycopy(serialBuffer.getData(), serialBuffer.getCursor(), messageBody, 0, nBodySize);
                if (!signatureVerifier.verify(messageBody, signature)) {
                    LOGGER.error("Message (type: {}) signature verification failed", header.getMsgType());
                    throw new SignatureVerificationException("Message signature verification failed");
                }
                LOGGER.debug("Message (type: {}) signature verification passed", header.getMsgType());
            }
        } else if (requiresSignature() && isSignerKeyPresent(signatureVerifier)) {
            LOGGER.error("Message (type: {}) does not have a signature flag", header.getMsgType());
            throw new SignatureVerificationException("Message (type: " + header.getMsgType() + ") signature verification failed: no signature flag");
        }
        if (commVersion == 1 && isEncrypted()) {
            // Reads the seed written after the header, drops its four bytes from the body length,
            // then XORs the rest of the body in place in the caller's buffer.
            final int nSeed = serialBuffer.readCount();
            nBodySize -= 4;
            XOR_CIPHER.applyXor(serialBuffer.getData(), serialBuffer.getPosition(), nBodySize, nSeed ^ 0xffffffd5);
        }
        SerialBuffer dataStream;
        if (isCompressed()) {
            // The declared uncompressed size serves only as a sanity bound: a value at or above
            // MAX_BODY_SIZE, or smaller than the compressed length, fails.
            int nUnpacked = header.getBodySize();
            if (commVersion == 1) {
                nUnpacked = IntByteSwapper.INSTANCE.orderInt(nUnpacked);
            }
            if (nUnpacked >= MAX_BODY_SIZE || nUnpacked < nBodySize) {
                LOGGER.error("wrong nBodySize = {}", nUnpacked);
                return false;
            }
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(serialBuffer.getData(), serialBuffer.getCursor(), nBodySize);
            // Format 2 passes true as the codec's boolean argument; a null result means the data
            // did not inflate.
            final byte[] unpacked = DeflateCodec.inflateRaw(inputStream, commVersion != 1);
            if (unpacked == null) {
                LOGGER.error("cannot decompress message !!! {}", this);
                return false;
            }
            dataStream = new SerialBuffer(unpacked, 0, unpacked.length);
            // For format 1, the final skip then advances by nothing.
            if (commVersion == 1) {
                nBodySize = 0;
            }
        } else {
            // Uncompressed bodies are read through a SerialBuffer over the same array, starting at
            // the current position.
            dataStream = new SerialBuffer(serialBuffer.getData(), serialBuffer.getPosition(), nBodySize);
        }

        dataStream.setVersion(commVersion == 1 ? 1 : 2);
        // A false from the subclass aborts without advancing the outer buffer past the body.
        if (!readBody(dataStream)) {
            LOGGER.error("deserialize error. message {}", this);
            return false;
        }
        // Moves the outer buffer past the body, since the body was read through a separate
        // SerialBuffer.
        serialBuffer.skip(nBodySize);
        return true;
    }

    public final void setCompressionMode(final int compressionMode) {
        this.compressionMode = compressionMode;
    }

    @Override
    public String toString() {
        return "[Type: " + getMsgType() + ", Flags: {Response: " + isResponse() + ", Notification: " + isNotification() + ", Compressed: " + isCompressed()
                + ", Encrypted: " + isEncrypted() + "} Session Id: " + getSessionId() + ", Sequence Id: " + getSequenceId()
                + ", Has Signature: " + hasSignatureFlag() + "]";
    }

    public final void setMessageStatus(final int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setRequestFlag() {
        header.setFlags(header.getFlags() & ~(FLAG_RESPONSE | FLAG_NOTIFICATION) | FLAG_NOTIFICATION);
    }

    public void clearRequestFlag() {
        // With both bits cleared, isRequest becomes true.
        header.setFlags(header.getFlags() & ~(FLAG_RESPONSE | FLAG_NOTIFICATION));
    }

    public void setResponseFlag() {
        // Response and notification are cleared first, so the message never ends up with both
        // bits.
        header.setFlags(header.getFlags() & ~(FLAG_RESPONSE | FLAG_NOTIFICATION) | FLAG_RESPONSE);
    }

    public void setSessionId(final int sessionId) {
        header.setSessionId(sessionId);
    }

    /**
     * Serializes this message using the configured comm version.
     *
     * @param serialBuffer the buffer to store the message in binary format.
     * @return true if the message is properly stored.
     */
    public synchronized boolean store(final SerialBuffer serialBuffer) throws IOException {
        return serializeWithMode(serialBuffer, CommConfig.COMPANION.getVersion());
    }

    /**
     * Holds the header fields and both encodings. readFrom and writeTo choose the layout from
     * marker: format 1 writes every field in a fixed order, while format 2 writes an optional
     * field only when its flag bit is set.
     */
    public static final class MsgHeader {

        public static final HeaderSentinel SENTINEL = new HeaderSentinel();
        private static final int SHORT_MASK = 0xffff;
        public static final int BYTE_MASK = 0xff;
        private static final int DEFAULT_LIMIT = 0x0010;
        private int totalSize;
        private int msgType;
        private int sessionId;
        private int version;
        private int flags;
        private int extra;
        private int attributes;
        private int bodySize;
        private int checksum;
        /**
         * Defaults to format 1; reset does not change it, and copy does not carry it over.
         */
        private byte marker = MARKER_V1;
        /**
         * Empty after construction; reset leaves it untouched, and only a read frame with
         * FLAG_SIGNATURE replaces it.
         */
        private byte[] signature;

        public MsgHeader(int msgType) {
            reset();
            setMsgType(msgType);
            signature = new byte[]{};
        }

        public final void setTotalSize(final int totalSize) {
            this.totalSize = totalSize;
        }

        public final void setMsgType(final int msgType) {
            this.msgType = msgType;
        }

        /**
         * Only ever adds bits: a non-zero session id, a non-zero extra or a version other than 1
         * sets the matching flag, but nothing here clears a flag whose field has returned to its
         * default.
         */
        private void updateFlags() {
            if (sessionId != 0) {
                flags |= FLAG_SESSION;
            }
            if (extra != 0) {
                flags |= FLAG_EXTRA;
            }
            if (version != 1) {
                flags |= FLAG_VERSION;
            }
        }

        public final int getVersion() {
            return version;
        }

        public final void setVersion(final int version) {
            this.version = version;
        }

        public final void setSignature(final byte[] signature) {
            this.signature = signature;
        }

        public final int getChecksum() {
            return checksum;
        }

        /**
         * Copies every field except marker, which stays at format 1 from the new header; the
         * signature array is shared, not cloned.
         */
        public final MsgHeader copy() {
            final MsgHeader header = new MsgHeader(getMsgType());
            header.totalSize = this.totalSize;
            header.msgType = this.msgType;
            header.sessionId = this.sessionId;
            header.version = this.version;
            header.flags = this.flags;
            header.extra = this.extra;
            header.attributes = this.attributes;
            header.bodySize = this.bodySize;
            header.checksum = this.checksum;
            header.signature = this.signature;

            return header;
        }

        public final int getFlags() {
            return flags;
        }

        public final boolean hasExtra() {
            return (flags & FLAG_EXTRA) == FLAG_EXTRA;
        }

        public final boolean hasVersionFlag() {
            return (flags & FLAG_VERSION) == FLAG_VERSION;
        }

        public final boolean hasSessionFlag() {
            return (flags & FLAG_SESSION) == FLAG_SESSION;
        }

        public final boolean hasSignatureFlag() {
            return (flags & FLAG_SIGNATURE) != 0;
        }

        public final int getBodySize() {
            return bodySize;
        }

        public final int getExtra() {
            return extra;
        }

        public final int getSessionId() {
            return sessionId;
        }

        public final int getAttributes() {
            return attributes;
        }

        public final byte getMarker() {
            return marker;
        }

        public final byte[] getSignature() {
            return signature;
        }

        public final int getTotalSize() {
            return totalSize;
        }

        public final int getMsgType() {
            return msgType;
        }

        /**
         * Restores defaults, with version 1; marker and signature keep their current values.
         */
        public final void reset() {
            setTotalSize(0);
            setMsgType(0);
            setSessionId(0);
            this.version = 1;
            setFlags(0);
            this.extra = 0;
            setAttributes(0);
            setBodySize(0);
            setChecksum(0);
        }

        /**
         * Returns false only for an unknown marker, after the length and marker have already been
         * consumed; it also switches buf to the matching version for the rest of the read.
         */
        public final boolean readFrom(final SerialBuffer buf) throws IOException {
            reset();
            setTotalSize(buf.readInt());
            setMarker(buf.readByteValue());
            if (marker != MARKER_V1 && marker != MARKER_V2) {
                return false;
            }
            if (marker == MARKER_V1) {
                buf.setVersion(1);
                setMsgType(buf.readByteValue() & BYTE_MASK);
                setSessionId(buf.readCount());
                version = buf.readByteValue() & BYTE_MASK;
                setFlags(buf.readCount());
                this.extra = buf.readByteValue() & BYTE_MASK;
                setAttributes(buf.readCount());
                setBodySize(buf.readCount());
                setChecksum(buf.readCount());
                // Keeps the upper 16 bits of the count. Example: 0x12340000 becomes 0x1234.
                setChecksum(getChecksum() >> 16 & SHORT_MASK);
                if ((flags & FLAG_SIGNATURE) != 0) {
                    signature = buf.readByteArray();
                }
            } else if (marker == MARKER_V2) {
                buf.setVersion(2);
                setMsgType(buf.readCount());
                setFlags(buf.readCount());

                if (hasVersionFlag()) {
                    version = buf.readByteValue() & BYTE_MASK;
                }
                if (hasSessionFlag()) {
                    setSessionId(buf.readCount());
                }
                if (hasExtra()) {
                    extra = buf.readCount();
                }
                if ((flags & FLAG_SIGNATURE) != 0) {
                    signature = buf.readByteArray();
                }
                if ((flags & FLAG_COMPRESSED) != 0) {
                    setBodySize(buf.readCount());
                }
            }
            return true;
        }

        public final boolean writeTo(final SerialBuffer buf) throws IOException {
            // Format 1 writes every field unconditionally, including attributes and checksum, and
            // appends the signature blob when FLAG_SIGNATURE is set.
            if (marker == MARKER_V1) {
                buf.setVersion(1);
                buf.writeInt(getTotalSize());
                buf.writeByte(MARKER_V1);
                buf.writeByte(getMsgType() & BYTE_MASK);
                buf.writeCount(getSessionId());
                buf.writeByte(version & BYTE_MASK);
                buf.writeCount(getFlags());
                buf.writeByte(extra & BYTE_MASK);
                buf.writeCount(getAttributes());
                buf.writeCount(getBodySize());
                buf.writeCount(getChecksum());
                if (hasSignatureFlag()) {
                    buf.writeBlob(signature);
                }
            } else {
                // Flags are topped up from the fields before being written, so the optional fields
                // below match the flag word the reader sees.
                updateFlags();
                buf.setVersion(2);
                buf.writeInt(getTotalSize());
                buf.writeByte(marker);
                buf.writeCount(getMsgType());
                buf.writeCount(getFlags());
                if (hasVersionFlag()) {
                    buf.writeByte(version & BYTE_MASK);
                }
                if (hasSessionFlag()) {
                    buf.writeCount(getSessionId());
                }
                if (hasExtra()) {
                    buf.writeCount(extra);
                }
                if (hasSignatureFlag()) {
                    buf.writeBlob(signature);
                }
                if ((flags & FLAG_COMPRESSED) != 0) {
                    buf.writeCount(getBodySize());
                }
            }
            return true;
        }

        public final void setChecksum(final int chk) {
            checksum = chk;
        }

        public final void setFlags(final int flags) {
            this.flags = flags;
        }

        public final void setBodySize(final int bodySize) {
            this.bodySize = bodySize;
        }

        public final void setExtra(final int extra) {
            this.extra = extra;
        }

        public final void setSessionId(final int sessionId) {
            this.sessionId = sessionId;
        }

        public final void setAttributes(final int attributes) {
            this.attributes = attributes;
        }

        public final void setMarker(final byte marker) {
            this.marker = marker;
        }

        public static final class HeaderSentinel {
            private HeaderSentinel() {
            }
        }
    }

    /**
     * Symmetric byte scrambler: XORing twice with the same seed over the same range restores the
     * original bytes.
     */
    public static final class XorCipher {

        private XorCipher() {
        }

        public static void applyXor(final byte[] data, final int offset, final int length, final int orderedSeed) {
            xorInPlace(data, offset, length, orderedSeed);
        }

        private static void xorInPlace(final byte[] bytes, final int offset, final int length, final int seed) {
            // Only the low byte of seed ^ XOR_SEED_MASK is used, so seeds that differ only above
            // bit 7 give the same stream.
            byte spread = (byte) (seed ^ XOR_SEED_MASK);
            // An out-of-range offset falls back to 0, and a non-positive or too-large length means
            // the rest of the array. Example: length 0 on a 10-byte array at offset 3 covers 7
            // bytes.
            int off = offset >= 0 && offset < bytes.length ? offset : 0;
            int len = length > 0 && length <= bytes.length - off ? length : bytes.length - off;
            for (int i = 0; i < len; i++) {
                byte keyByte = KEY_BYTES[i % KEY_BYTES.length];
                // Byte i is XORed with spread ^ (i * key), where the key cycles through KEY_BYTES
                // every seven positions and the product is truncated to a byte.
                bytes[i + off] ^= (byte) (spread ^ i * keyByte);
            }
        }
    }
}
