package account;

/**
 * Controller for account related restrictions: disabling the Google managed and
 * managed Google Play account types and the 'no_modify_accounts' user restriction.
 */
public interface AccountRestrictionController {

    /**
     * Checks if restrictions are currently suspended.
     * If not suspended, releases any disabled account types and reapplies stored restrictions.
     */
    void enforceRestrictions();

    /**
     * Lifts the suspension, releases any disabled account types and reapplies stored restrictions.
     */
    void resumeRestrictions();

    /**
    * Applies account type restriction if not suspended.
    * @param accountType: account type that should be disabled
     */
    void onAccountTypeChanged(int accountType);

    /**
     * Releases any restrictions related to Google account types that are currently disabled,
     * but only if restrictions are not suspended.
     */
    void releaseRestrictions();

    /**
     * Clear device 'no_modify_accounts' restriction
     */
    void clearModifyAccountsRestriction();

    /**
     * Prevents any restriction related operations to be performed on account type changes.
     */
    void suspendRestrictions();

}
