/*
 * Holds one candidate connection to an access point, pairing the shared ap with a password, local
 * and server ranks, a type and sharing and usage fields. getSSID, hasSamePassword, compareTo and
 * toString all read ap, so it must be set before any of them is called. compareTo puts the best
 * candidate first in a sort.
 */
package com.evvetia.app.models;

public class ApConnection implements Comparable<ApConnection> {
    public String password;
    public AccessPoint ap;
    public boolean needExtraAuth;
    /**
     * Defaults to 5; in compareTo a higher rank sorts earlier.
     */
    public int localRank = 5;
    public int serverRank;
    public Type type;
    public boolean share = false;
    public long connectNum = 0;

    public String getSSID() {
        if (ap.config != null) {
            // A saved configuration's SSID takes precedence over the scanned one, with its double
            // quotes stripped.
            return AccessPoint.removeDoubleQuotes(ap.config.SSID);
        } else {
            return ap.ssid;
        }
    }

    public enum Type {
        /**
         * Each type carries an explicit integer code from 0 to 3, returned by toIntValue.
         */
        WIFICONFIG(0), AUTO(1),
        MANUAL(2),
        CARRIER(3);

        private final int intValue;

        Type(int intValue) {
            this.intValue = intValue;
        }

        public int toIntValue() {
            return intValue;
        }
    }

    public boolean isConfigured() {
        return type == Type.WIFICONFIG;
    }

    // checks whether both connections have the same security, SSID and password
    public boolean hasSamePassword(ApConnection o) {
        if (this == o) return true;
        if (o == null) return false;

        if (ap.security != o.ap.security) return false;
        if (ap.ssid != null ? !ap.ssid.equals(o.ap.ssid) : o.ap.ssid != null) return false;
        return !(password != null ? !password.equals(o.password) : o.password != null);
    }

    /**
     * Order by:
     * 1. localRank (desc)
     * 2. serverRank (desc)
     * 3. rssi (desc), ties broken by SSID
     */
    @Override
    public int compareTo(ApConnection another) {
        // Subtracting this value from the other gives descending order: ranks 7 and 5 return -2,
        // so the rank-7 entry comes first.
        if (localRank != another.localRank) return another.localRank - localRank;

        if (serverRank != another.serverRank) {
            return another.serverRank - serverRank;
        }

        // If either SSID is null, only rssi decides, so equal rssi values then return 0.
        if (another.ap.rssi != ap.rssi
                || getSSID() == null || another.getSSID() == null) {
            return another.ap.rssi - ap.rssi;
        } else if (getSSID().equals(another.getSSID())) {
            // same SSID && configured one on top
            if (ap.config != null && another.ap.config == null) return -1;
            else if (another.ap.config != null && ap.config == null) return 1;
            else return getSSID().compareToIgnoreCase(another.getSSID());
        } else {
            return getSSID().compareToIgnoreCase(another.getSSID());
        }
    }

    @Override
    public String toString() {
        String content = "TYPE=" + type;
        content += " rssi=" + ap.rssi;
        content += " localRank=" + localRank;
        // WIFICONFIG entries print the saved config's SSID and network id, so ap.config must be
        // non-null for this type.
        if (type == Type.WIFICONFIG) {
            content += " wifiConfuration = {";
            content += "SSID=" + ap.config.SSID;
            content += ",networkId=" + ap.config.networkId;
            content += "}";
        } else {
            content += " try = {";
            content += "SSID=" + ap.ssid;
            content += ",security=" + ap.security;
            content += ",password=" + password;
            content += ",server rank=" + serverRank;
            content += ",connected num=" + connectNum;
            content += ",needExtraAuth=" + needExtraAuth;
            content += "}";
        }
        return content;
    }

}
