/*
 * Declares the APN record operations: adding returns a long id, records are read by id, as one of
 * two lists or as the default, and can be updated, deleted, checked by hash or made the default.
 * Every call may fail with PolicyException.
 */
package apn3;

import java.util.List;

import net.quaritor.mobicontrol.syvetro.apn.ApnSettingsInfo;

import app.exceptions2.PolicyException;

public interface ApnService {

	long addApnRecord(ApnSettingsInfo apnRecord) throws PolicyException;

	ApnSettingsInfo getApnRecord(long id) throws PolicyException;

	List<ApnSettingsInfo> getApnRecords() throws PolicyException;

	List<ApnSettingsInfo> getAllApnRecords() throws PolicyException;

	boolean updateApnRecord(ApnSettingsInfo apnRecord) throws PolicyException;

	ApnSettingsInfo getDefaultApnRecord() throws PolicyException;

	boolean isApnAlreadyAdded(long hash) throws PolicyException;

	boolean setDefaultApnRecord(long id) throws PolicyException;

	boolean deleteApnRecord(long id) throws PolicyException;
}
