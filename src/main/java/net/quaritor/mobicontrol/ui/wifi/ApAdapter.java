/*
 * Builds and shows a Wi-Fi access point list with an optional current-network section followed by
 * an available-networks section. reloadNetworks merges scan results with saved profiles and has
 * ApAdapterHelper deduplicate and sort them. It then pulls out the first connected entry and turns
 * everything into a flat list of header and network items. RecyclerView reads that list through
 * getItemViewType, onCreateViewHolder and onBindViewHolder. Taps on a network row go to the
 * OnItemClickListener with that row's SsidInfo.
 */
package net.quaritor.mobicontrol.ui.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.core.R;

import app.netinfo.ConnectivityState;

import wifi.WifiController;
import wifi.WifiSecurityType;

class ApAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two header types share one header layout and differ only in the title text bound to it;
     * AP_ITEM rows carry an SsidInfo.
     */
    private static final int CURRENT_NETWORK_HEADER = 0;
    private static final int AP_ITEM = 1;
    private static final int AVAILABLE_NETWORKS_HEADER = 2;
    /**
     * Must match the length of the four-entry signal icon arrays in ApAdapterHelper, since the
     * computed level indexes them directly.
     */
    private static final int NUM_LEVELS = 4;

    /**
     * Flat adapter model rebuilt from scratch by reloadNetworks; RecyclerView positions index
     * straight into it.
     */
    private final List<ApListItem> items = new ArrayList<>();
    private final Context context;
    private final ConnectivityState networkInfo;
    private final WifiController wifiManager;
    private final OnItemClickListener onItemClickListener;

    ApAdapter(Context context, ConnectivityState networkInfo, WifiController wifiManager, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.networkInfo = networkInfo;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Returns the index of the first entry flagged connected or matching the live connection, or
     * -1 if none; only that first match gets the current-network section.
     */
    private int getConnectedNetworkIndex(List<SsidInfo> ssidInfoList) {
        for (int i = 0; i < ssidInfoList.size(); i++) {
            SsidInfo ssidInfo = ssidInfoList.get(i);
            if (ssidInfo.isConnected() || ApAdapterHelper.isSsidConnected(ssidInfo, wifiManager, networkInfo)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == CURRENT_NETWORK_HEADER) {
            HeaderViewHolder holderSpec = (HeaderViewHolder) holder;
            holderSpec.title.setText(context.getString(R.string.current_network));
        } else if (getItemViewType(position) == AVAILABLE_NETWORKS_HEADER) {
            HeaderViewHolder holderSpec = (HeaderViewHolder) holder;
            holderSpec.title.setText(context.getString(R.string.available_networks));
        } else {
            // Any position that is not a header holds an ApListNetworkItem, because reloadNetworks
            // adds AP_ITEM entries only in that form.
            SsidInfo ssidInfo = ((ApListNetworkItem) items.get(position)).getSsidInfo();
            ApViewHolder holderSpec = (ApViewHolder) holder;

            holderSpec.wifiName.setText(ssidInfo.getName());

            if (ssidInfo.getSignal() < 0) {
                // The level returned here indexes the four icon arrays, so it has to fall in
                // 0..NUM_LEVELS-1; any security type other than NONE gets the lock icons.
                int iconLevel = wifiManager.updatePriority(ssidInfo.getSignal(), NUM_LEVELS);
                holderSpec.wifiIcon.setImageResource(ssidInfo.getSecurity() != WifiSecurityType.NONE ?
                        ApAdapterHelper.SECURED_SIGNAL_ICON[iconLevel] :
                        ApAdapterHelper.OPEN_SIGNAL_ICON[iconLevel]);
            } else {
                // Clears the icon so a recycled row does not keep the previous network's signal
                // picture.
                holderSpec.wifiIcon.setImageBitmap(null);
            }

            // Set on every bind so a recycled row reports the SsidInfo it currently shows, not the
            // one it was created for.
            holderSpec.itemView.setOnClickListener(view -> onItemClickListener.onItemClick(ssidInfo));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == CURRENT_NETWORK_HEADER || type == AVAILABLE_NETWORKS_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.wifi_ap_header, parent, false));
        } else {
            return new ApViewHolder(LayoutInflater.from(context).inflate(R.layout.wifi_ap_item, parent, false));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void reloadNetworks() {
        // Taken from the current connection info and forwarded as the level argument for every
        // saved profile.
        int maxSize = wifiManager.getConnectionInfo2().getMaxSize();
        List<SsidInfo> networks = new ArrayList<>();
        // Scan results go in before saved profiles; sortAndFilterNetworks later keeps a single
        // entry per name.
        networks.addAll(ApAdapterHelper.convertScanResults(wifiManager.getNetworks()));
        networks.addAll(ApAdapterHelper.convertConfiguredNetworks(wifiManager.getProfiles(), maxSize, wifiManager));
        List<SsidInfo> sortedSsidInfo = ApAdapterHelper.sortAndFilterNetworks(networks);

        items.clear();

        // For a sorted list [A, B (connected), C] the items become: current header, B, available
        // header, A, C. The removal below works because sortAndFilterNetworks returns a new
        // mutable list.
        int connectedNetworkIndex = getConnectedNetworkIndex(sortedSsidInfo);
        if (connectedNetworkIndex >= 0) {
            items.add(new ApListHeaderItem(CURRENT_NETWORK_HEADER));
            SsidInfo connectedSsid = sortedSsidInfo.remove(connectedNetworkIndex);
            items.add(new ApListNetworkItem(AP_ITEM, connectedSsid));
        }

        // When nothing remains besides the connected network, the available-networks header is
        // left out; an empty input leaves items empty.
        if (!sortedSsidInfo.isEmpty()) {
            items.add(new ApListHeaderItem(AVAILABLE_NETWORKS_HEADER));
            for (SsidInfo info : sortedSsidInfo) {
                items.add(new ApListNetworkItem(AP_ITEM, info));
            }
        }
        // A full refresh is used because the whole list is rebuilt rather than patched.
        notifyDataSetChanged();
    }

    interface OnItemClickListener {
        void onItemClick(SsidInfo ssidInfo);
    }

    /**
     * Caches the name and icon views of a network row so binding avoids repeated lookups.
     */
    private static class ApViewHolder extends RecyclerView.ViewHolder {

        final TextView wifiName;
        final ImageView wifiIcon;

        ApViewHolder(View item) {
            super(item);
            this.wifiName = item.findViewById(R.id.wifi_ap_name);
            this.wifiIcon = item.findViewById(R.id.wifi_icon);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        HeaderViewHolder(View item) {
            super(item);
            this.title = item.findViewById(R.id.title);
        }
    }

    /**
     * Base list entry that only records the view type returned by getItemViewType.
     */
    private static class ApListItem {
        private final int type;

        ApListItem(int type) {
            this.type = type;
        }

        int getType() {
            return this.type;
        }
    }

    private static class ApListNetworkItem extends ApListItem {
        private final SsidInfo ssidInfo;

        ApListNetworkItem(int type, SsidInfo ssidInfo) {
            super(type);
            this.ssidInfo = ssidInfo;
        }

        SsidInfo getSsidInfo() {
            return this.ssidInfo;
        }
    }

    private static class ApListHeaderItem extends ApListItem {

        ApListHeaderItem(int type) {
            super(type);
        }
    }
}
