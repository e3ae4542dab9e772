/*
 * Plugin-backed ApnManager that adds real listing. Both list methods fetch every record from the
 * client and convert each one with toApnSettings, wrapping PolicyException as ApnException. All
 * other operations come from ApnPluginManager.
 */
package apn;

import android.content.Context;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.exceptions2.PolicyException;
import net.quaritor.mobicontrol.syvetro.apn.ApnSettingsInfo;
import kotlin.collections.CollectionsKt;

public final class ApnSettingsManager extends ApnPluginManager {
    @Inject
    public ApnSettingsManager(Context context) {
        super(context);
    }

    @Override
    public List<ApnSettings> getApnList() throws ApnException {
        return loadApnList();
    }

    @Override
    public List<ApnSettings> loadApnList() throws ApnException {
        try {
            List<ApnSettingsInfo> records = plugin.getApnRecords();
            // Presizes the list to the record count. The default of 10 applies only when records
            // is not a Collection, which a List always is.
            List<ApnSettings> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(records, 10));

            for (ApnSettingsInfo apnSettingsInfo : records) {
                result.add(toApnSettings(apnSettingsInfo));
            }

            return result;
        } catch (PolicyException e) {
            throw new ApnException("Error getting apn list", e);
        }
    }
}
