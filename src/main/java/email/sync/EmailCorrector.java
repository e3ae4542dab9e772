/*
 * Contract for turning a user name and an email address into a corrected pair. The pair comes back
 * as an immutable CorrectionResult, whose package-level constructor means only classes in this
 * package can build results.
 */
package email.sync;

public interface EmailCorrector {

    CorrectionResult correctEmail(String userName, String emailAddress);

    final class CorrectionResult {
        private final String userName;
        private final String emailAddress;

        CorrectionResult(String userName, String emailAddress) {
            this.userName = userName;
            this.emailAddress = emailAddress;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getUserName() {
            return userName;
        }

    }
}
