package exceptions;

/**
 * The token's id was seen before (a replayed token).
 */
public class JtiException extends JwtException {

    public JtiException(String message) {
        super(message, null);
    }
}
