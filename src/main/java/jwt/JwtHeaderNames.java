package jwt;

// Names for JWT Header claims
public final class JwtHeaderNames {

    /**
     * The constants are static, so this instance holds no state of its own.
     */
    public static final JwtHeaderNames INSTANCE = new JwtHeaderNames();

    private JwtHeaderNames() {
    }

    // SignatureAlgorithm
    public static final String ALG = "alg";

    // Token Type
    public static final String TYP = "typ";
}
