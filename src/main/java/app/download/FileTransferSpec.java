/*
 * Holds one file transfer entry (url, filename, token, scripts and three flags) and converts it to
 * and from SerialBuffer. write and read handle the same eight fields in the same order: url,
 * filename, token, preScript, postScript, upload, syncMetadata, stopOnFailure. Changing one method
 * without the other breaks decoding. Hash and hash algorithm exist only in memory, while equality
 * and hashing cover all ten fields.
 */
package app.download;

import app.serial.SerialBuffer;

import java.io.IOException;
import java.util.Objects;

public class FileTransferSpec {
    /**
     * The autoMove argument is stored in syncMetadata and skipIfExists in stopOnFailure, so
     * callers must pass the flags by position.
     */
    public FileTransferSpec(final String url, final String filename, final String token, final String hash, final String hashAlgorithm, final String preScript,
                            final String postScript, final boolean upload, final boolean autoMove, final boolean skipIfExists) {
        this.url = url;
        this.filename = filename;
        this.token = token;
        this.hash = hash;
        this.hashAlgorithm = hashAlgorithm;
        this.preScript = preScript;
        this.postScript = postScript;
        this.upload = upload;
        this.syncMetadata = autoMove;
        this.stopOnFailure = skipIfExists;
    }

    /**
     * Reads fields in exactly the order write emits them and passes them to the constructor by
     * position. Because both hash fields come back as empty strings, a spec with a non-empty hash
     * that is written and read back is not equal to the original.
     */
    public static FileTransferSpec read(SerialBuffer buffer) throws IOException {
        final String url = buffer.readString();
        final String filename = buffer.readString();
        final String token = buffer.readString();
        final String preScript = buffer.readString();
        final String postScript = buffer.readString();
        final boolean upload = buffer.readBoolean();
        final boolean metadataSync = buffer.readBoolean();
        final boolean stopOnFailure = buffer.readBoolean();
        // hash and hash algorithm are not part of the serialized data
        final String hash = "";
        final String hashAlgorithm = "";
        return new FileTransferSpec(url, filename, token, hash, hashAlgorithm, preScript, postScript, upload, metadataSync, stopOnFailure);
    }

    private final String url;
    private final String filename;
    private final String token;
    private final String hash;
    private final String hashAlgorithm;
    private final String preScript;
    private final String postScript;
    private final boolean upload;
    private final boolean syncMetadata;
    private final boolean stopOnFailure;


    public String getFilename() {
        return filename;
    }

    public String getHash() {
        return hash;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * Trims only in this getter. equals, hashCode, write and toString use the untrimmed value, so
     * two specs whose scripts differ only in surrounding whitespace return the same script here
     * but are not equal.
     */
    public String getPostScript() {
        return postScript.trim();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileTransferSpec that = (FileTransferSpec) o;
        // Compares the primitives first, then every string through Objects.equals, so two null
        // fields count as equal.
        return upload == that.upload &&
                syncMetadata == that.syncMetadata &&
                stopOnFailure == that.stopOnFailure &&
                Objects.equals(url, that.url) &&
                Objects.equals(filename, that.filename) &&
                Objects.equals(token, that.token) &&
                Objects.equals(hash, that.hash) &&
                Objects.equals(hashAlgorithm, that.hashAlgorithm) &&
                Objects.equals(preScript, that.preScript) &&
                Objects.equals(postScript, that.postScript);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, filename, token, hash, hashAlgorithm, preScript, postScript, upload, syncMetadata, stopOnFailure);
    }

    /**
     * Returns true on every call; failures surface only as IOException thrown by the buffer.
     */
    public boolean write(SerialBuffer buffer) throws IOException {
        buffer.writeString(url);
        buffer.writeString(filename);
        buffer.writeString(token);
        buffer.writeString(preScript);
        buffer.writeString(postScript);
        buffer.writeBoolean(upload);
        buffer.writeBoolean(syncMetadata);
        buffer.writeBoolean(stopOnFailure);
        return true;
    }

    public String getPreScript() {
        return preScript.trim();
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // The token is printed as a single asterisk, so its value never appears in strings built
        // from toString.
        return FileTransferSpec.class.getName() + "{" +
                "url=" + url +
                ", filename=" + filename +
                ", token=*" +
                ", hash=" + hash +
                ", hashAlgorithm=" + hashAlgorithm +
                ", preScript=" + preScript +
                ", postScript=" + postScript +
                ", upload=" + upload +
                ", syncMetadata=" + syncMetadata +
                ", stopOnFailure=" + stopOnFailure +
                '}';
    }
}
