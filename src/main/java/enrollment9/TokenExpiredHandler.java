/*
 * Maps any enrollment failure to a new TokenExpiredException without reading its contents.
 */
package enrollment9;

import app.auth2.TokenExpiredException;
import failures.EnrollmentFailure;

public class TokenExpiredHandler implements ResponseHandler<TokenExpiredException> {
    @Override
    public TokenExpiredException process(EnrollmentFailure errorCode) {
        return new TokenExpiredException();
    }
}
