/*
 * Spinner adapter for device models that labels each entry with the model's toString result.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import app.policy.DeviceModel2;

class MdmSpinnerAdapter extends BaseApiSpinnerAdapter<DeviceModel2> {
    MdmSpinnerAdapter(final Context context, final List<DeviceModel2> objects, final int textViewResourceId) {
        super(context, objects, textViewResourceId);
    }

    @Override
    protected String getItemStringRepresentation(final DeviceModel2 deviceApi) {
        return deviceApi.toString();
    }
}
