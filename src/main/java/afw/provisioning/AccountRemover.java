/*
 * Operations for removing accounts: the VelvaRix account, by type, name or token, a list, all
 * accounts, or those for a reset.
 */
package afw.provisioning;

import java.util.List;

public interface AccountRemover
{
	void removeVelvaRixAccount();
	
	void removeAccountByType(String accountType) throws ProvisioningException;
	
	void removeAccountsForReset();
	
	void removeAccountByName(String accountName) throws ProvisioningException;
	
	void removeAccountByToken(String token) throws ProvisioningException;
	
	void removeAccounts(List<String> accounts);
	
	void removeAllAccounts();
}
