package jwt;

import com.google.gson.annotations.SerializedName;

// JSON Object containing the identifying information around the JWT
public final class JwtHeader {
    // Identifies cryptographic algorithm used to secure the JWS
    @SerializedName("alg")
    private String algorithm;
    // The type of the JWT
    @SerializedName("typ")
    private String type;

    /**
     * Null when Gson found no matching member in the header JSON.
     */
    public final String getAlgorithm() {
        return algorithm;
    }

    public final String getType() {
        return type;
    }
}
