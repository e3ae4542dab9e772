/*
 * Profile actions, bound to ProfileRemover on managed devices and to UnsupportedProfileController
 * elsewhere.
 */
package afw.cope;

public interface CopeProfileManager {

    void setAffiliationId(String s);

    void removeProfile();
}
