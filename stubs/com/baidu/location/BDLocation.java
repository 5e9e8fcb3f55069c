// Stand-in for the Baidu location SDK (not served): a fix taken from Android's LocationManager; no address lookup, so address and city stay null.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return null;
    }

    public String getCity() {
        return null;
    }
}
