/*
 * Orders access points by rssi from highest to lowest, e.g. -40 sorts before -70.
 */
package com.evvetia.app.common.util;

import com.evvetia.app.models.AccessPoint;

import java.util.Comparator;

/** Stronger signal first. */
public class SignalComparator implements Comparator<AccessPoint> {
    @Override
    public int compare(AccessPoint lhs, AccessPoint rhs) {
        return rhs.rssi < lhs.rssi ? -1 : (rhs.rssi == lhs.rssi ? 0 : 1);
    }
}
