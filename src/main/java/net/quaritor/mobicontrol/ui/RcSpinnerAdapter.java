/*
 * Spinner adapter for RcApi items that leaves all list handling to BaseApiSpinnerAdapter and only
 * supplies each item's label, its display string.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;

import java.util.List;

import app.policy.RcApi;

class RcSpinnerAdapter extends BaseApiSpinnerAdapter<RcApi> {

    RcSpinnerAdapter(Context context, List<RcApi> items, int spinnerMenuId) {
        super(context, items, spinnerMenuId);
    }

    @Override
    protected String getItemStringRepresentation(RcApi item) {
        return item.getDisplayString();
    }
}
