// Stand-in for the Baidu map SDK (not served): start-up of the SDK; remembers the application and the chosen coordinate system.
package com.baidu.mapapi;

import android.app.Application;
import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Application application) {
        context = application.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
