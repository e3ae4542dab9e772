/*
 * Spinner adapter over certificate metadata with one caption row in front. Position 0 maps to a
 * null item shown as the caption string, and each later position shows the alias of list entry
 * position minus one. The item view and the dropdown view differ only in the layout they inflate.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util2.ViewCasts;

import certificate.CertificateMetadata;

import java.util.List;

import net.quaritor.mobicontrol.core.R;

public class WiFiCertificateAdapter extends BaseAdapter {

    private static final int EXTRA = 1;


    private final Context context;
    private final List<CertificateMetadata> certificateMetadataList;

    public WiFiCertificateAdapter(Context context, List<CertificateMetadata> certificateMetadataList){
        this.context = context;
        this.certificateMetadataList = certificateMetadataList;
    }

    /**
     * Reuses convertView when one is given and otherwise inflates layoutId, whose root must be a
     * TextView.
     */
    public View bindView(int layoutId, int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            text = (TextView) LayoutInflater.from(context).inflate(layoutId, parent, false);
        } else {
            text = ViewCasts.castTo(convertView, TextView.class);
        }
         if (getItem(position) == null) {
            text.setText(context.getString(R.string.wifi_certificate_spinner_caption));
         } else {
            text.setText(getItem(position).getAlias());
         }

         return text;
    }





    @Override
    public int getCount() {
        // One row more than the list, for the caption.
        return certificateMetadataList.size() + EXTRA;
    }

    @Override
    public View getDropDownView(final int position, final View convertView,
                                final ViewGroup parent) {
        return bindView(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return bindView(android.R.layout.simple_spinner_item, position, convertView, parent);
    }




    @Override
    public CertificateMetadata getItem(int position) {
        if (position == 0){
            return null;
        }
        // For example, position 3 reads list index 2.
        return  certificateMetadataList.get(position - EXTRA);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
