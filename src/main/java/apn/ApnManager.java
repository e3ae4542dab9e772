/*
 * Contract for listing, adding, deleting and selecting the preferred device APN. Every method
 * except isApnConfigured reports failure by throwing ApnException.
 */
package apn;

import com.google.common.base.Optional;

import java.util.List;

public interface ApnManager {
    List<ApnSettings> getApnList() throws ApnException;

    List<ApnSettings> loadApnList() throws ApnException;

    Optional<ApnSettings> getPreferredApn() throws ApnException;

    void deleteApn(long id) throws ApnException;

    void setPreferredApn(long id) throws ApnException;

    long addApn(ApnSettings guid) throws ApnException;

    boolean isApnConfigured(long mdmId);
}
