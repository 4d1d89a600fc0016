/*
 * Flattens three access-point lists into a single row list of header strings and AccessPoint
 * objects. The row list is rebuilt each time notifyDataSetChanged runs, and getView and the
 * view-type methods tell rows apart by their class. setData and setCarrierHeader rebuild the rows
 * at once. setRequestSsidSet and setAnalyzing only change state that getView reads, so the caller
 * must call notifyDataSetChanged afterwards for the list to show the change.
 */
package com.evvetia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvetia.app.R;
import com.evvetia.app.common.WifiState;
import com.evvetia.app.models.AccessPoint;
import com.evvetia.app.models.ApConnection;
import com.evvetia.app.models.MultiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The main screen's access points in three groups, each under its header: those joined without a
 * password, those that need one, and the carrier's, headed by the free time left. A group with no
 * access point is left out.
 */
public class AccessPointListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ACCESS_POINT = 1;

    private final Context context;
    private final MultiMap<String, ApConnection> connectionMap;
    private final LayoutInflater inflater;
    /**
     * Headers and access points are interleaved in display order. For example, direct=[A],
     * needPassword=[] and carriers=[C, D] give [direct header, A, carrierHeader, C, D].
     */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * The empty defaults let notifyDataSetChanged run before setData and produce zero rows.
     */
    private Set<String> requestSsidSet = Collections.emptySet();
    private List<AccessPoint> direct = Collections.emptyList();
    private List<AccessPoint> needPassword = Collections.emptyList();
    private List<AccessPoint> carriers = Collections.emptyList();
    private boolean analyzing;
    private String carrierHeader;

    public AccessPointListAdapter(Context context, MultiMap<String, ApConnection> connectionMap) {
        this.context = context;
        this.connectionMap = connectionMap;
        inflater = LayoutInflater.from(context);
    }

    /** The SSIDs sent for analysis: they show as analysing while it runs. */
    public void setRequestSsidSet(Set<String> requestSsidSet) {
        this.requestSsidSet = requestSsidSet;
    }

    public void setData(List<AccessPoint> direct, List<AccessPoint> needPassword,
            List<AccessPoint> carriers) {
        this.direct = direct;
        this.needPassword = needPassword;
        this.carriers = carriers;
        notifyDataSetChanged();
    }

    public void setAnalyzing(boolean analyzing) {
        this.analyzing = analyzing;
    }

    public void setCarrierHeader(String carrierHeader) {
        this.carrierHeader = carrierHeader;
        notifyDataSetChanged();
    }

    /**
     * Rows are rebuilt before the base class notifies its observers, so the list view asks
     * getCount only after the new rows are in place.
     */
    @Override
    public void notifyDataSetChanged() {
        rows.clear();
        addGroup(context.getString(R.string.ap_group_direct), direct);
        addGroup(context.getString(R.string.ap_group_need_password), needPassword);
        addGroup(carrierHeader, carriers);
        super.notifyDataSetChanged();
    }

    private void addGroup(String header, List<AccessPoint> accessPoints) {
        // An empty group adds neither its header nor any rows.
        if (!accessPoints.isEmpty()) {
            rows.add(header);
            rows.addAll(accessPoints);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types, TYPE_HEADER and TYPE_ACCESS_POINT. This keeps recycling from
        // handing a header view to an access-point row or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof AccessPoint ? TYPE_ACCESS_POINT : TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked; only access-point rows are enabled.
        return getItemViewType(position) == TYPE_ACCESS_POINT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        // A header row holds only its string, which is shown in the group layout's root TextView.
        if (!(row instanceof AccessPoint)) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_ap_group, parent, false);
            }
            ((TextView) convertView).setText((String) row);
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_access_point, parent, false);
        }
        AccessPoint ap = (AccessPoint) row;
        ((TextView) convertView.findViewById(R.id.ssid)).setText(ap.ssid);
        ((TextView) convertView.findViewById(R.id.signal))
                .setText(context.getString(R.string.signal_level, ap.getSignalStrength()));
        // A result of 0 means no state, and the state text is then set to empty.
        int state = state(ap);
        ((TextView) convertView.findViewById(R.id.state)).setText(state == 0 ? "" : context.getString(state));
        return convertView;
    }

    /**
     * Checks run in priority order: connecting, then connected (any of its three states), then
     * analysing, then password known. For example, a secured access point with a stored connection
     * that is in the request set while analysing is true shows analysing.
     */
    private int state(AccessPoint ap) {
        if (ap.selfWifiState == WifiState.WIFI_STATE_CONNECTING) {
            return R.string.wifi_state_connecting;
        }
        if (ap.selfWifiState == WifiState.WIFI_STATE_CONNECTED
                || ap.selfWifiState == WifiState.WIFI_STATE_CONNECTED_ONLINE
                || ap.selfWifiState == WifiState.WIFI_STATE_CONNECTED_OFFLINE) {
            return R.string.wifi_state_connected;
        }
        // An access point shows as analysing only while analyzing is true and its SSID is in the
        // request set.
        if (analyzing && requestSsidSet.contains(ap.ssid)) {
            return R.string.ap_analyzing;
        }
        // Applies only when security is nonzero and connectionMap holds at least one connection
        // under the access point's SSID.
        if (ap.security != 0 && !connectionMap.getAll(ap.ssid).isEmpty()) {
            return R.string.ap_password_known;
        }
        return 0;
    }
}
