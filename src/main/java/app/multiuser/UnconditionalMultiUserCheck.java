/*
 * Check that reports multi-user support as true in every case.
 */
package app.multiuser;

public class UnconditionalMultiUserCheck implements MultiUserCheck {
    @Override
    public boolean isMultiUser() {
        return true;
    }
}
