/*
 * Corrector that swaps the roles of its inputs: the local part of the address becomes the user
 * name, and the given user name becomes the new local part.
 */
package email.sync;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.Preconditions2;

public class UserNameEmailCorrector implements EmailCorrector {

    private static final int INDEX_USER = 0;
    private static final int INDEX_DOMAIN = 1;
    private static final Pattern AT_PATTERN = Pattern.compile("@");
    private static final Logger log = LoggerFactory.getLogger(UserNameEmailCorrector.class);

    @Override
    public CorrectionResult correctEmail(String userName, String emailAddress) {
        log.info("User names correction is required: original email='{}', original user='{}'",
                emailAddress, userName);
        String[] emailParts = AT_PATTERN.split(emailAddress);
        Preconditions2.checkArgument(emailParts.length >= 2, "Invalid email: " + emailAddress);

        return new CorrectionResult(emailParts[INDEX_USER], userName + "@" + emailParts[INDEX_DOMAIN]);
    }

}
