/*
 * Corrector that returns the user name and email address unchanged in a new CorrectionResult.
 */
package email.sync;

public class PassThroughEmailCorrector implements EmailCorrector {

    @Override
    public CorrectionResult correctEmail(String userName, String emailAddress) {
        return new CorrectionResult(userName, emailAddress);
    }

}
