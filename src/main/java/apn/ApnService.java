/*
 * Alternative APN contract that reports failures as ApnServiceException and adds isPreferredApn.
 * Unlike ApnManager, it has no setPreferredApn, and its isApnConfigured may throw.
 */
package apn;

import com.google.common.base.Optional;

import java.util.List;

import apnservice.ApnServiceException;

public interface ApnService {
    List<ApnSettings> getApnList() throws ApnServiceException;

    List<ApnSettings> loadApnList() throws ApnServiceException;

    Optional<ApnSettings> getPreferredApn() throws ApnServiceException;

    boolean isApnConfigured(long apnId) throws ApnServiceException;

    boolean isPreferredApn(long apnId) throws ApnServiceException;

    void deleteApn(long apnId) throws ApnServiceException;

    long addApn(ApnSettings guid) throws ApnServiceException;
}
