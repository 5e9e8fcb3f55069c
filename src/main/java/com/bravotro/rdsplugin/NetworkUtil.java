/*
 * Singleton that watches the SIP service's connection observable and turns its events into screen
 * changes. addNetworkObserver registers one NetworkObserver holding the given Context, and
 * deleteNetworkObserver detaches it and clears the field. A CONNECTED event closes the
 * network-change screen and a DISCONNECTED event opens it through RouterManager. A KickOut event
 * ends the app through UserUtil.
 */
package com.bravotro.rdsplugin;

import android.content.Context;
import android.util.Log;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnNetworkEventTypes;
import com.bravotro.common.core.events.NgnWsConnectEventType;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.module.standard.app.base.AppActivityManager;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.NetChangeActivity;

import java.util.Observable;

public class NetworkUtil {
    static String TAG = "RHTX";

    private NetworkObserver mNetworkObserver;

    private NetworkUtil() {
    }

    private static class NetworkUtilHolder {
        private static final NetworkUtil INSTANCE = new NetworkUtil();
    }

    static NetworkUtil getInstance() {
        return NetworkUtilHolder.INSTANCE;
    }

    void addNetworkObserver(Context context) {
        // As with the location observer, the Context from the first call is kept. Later calls
        // reuse that observer and ignore their argument until the observer is deleted.
        if (mNetworkObserver == null) {
            mNetworkObserver = new NetworkObserver(context);
        }
        RdsContext.getSipService().observableConnection().addObserver(mNetworkObserver);
    }

    void deleteNetworkObserver() {
        if (mNetworkObserver == null) {
            return;
        }
        RdsContext.getSipService().observableConnection().deleteObserver(mNetworkObserver);
        mNetworkObserver = null;
    }

    private static class NetworkObserver extends NgnObserver {

        private final Context mContext;

        public NetworkObserver(Context context) {
            mContext = context;
        }

        @Override
        public void onUpdate(Observable observable, Object o) {
            Log.d(TAG, "onUpdate: 更新网络信息");
            if (o instanceof NgnNetworkEventTypes) {
                NgnNetworkEventTypes types = (NgnNetworkEventTypes) o;
                // Network event types other than CONNECTED and DISCONNECTED fall through with no
                // action. Likewise, only KickOut is acted on among websocket events.
                if (types == NgnNetworkEventTypes.CONNECTED) {
                    AppActivityManager.getActivityManager().finishActivity(NetChangeActivity.class);
                } else if (types == NgnNetworkEventTypes.DISCONNECTED) {
                    // mContext is stored as given and may be null, in which case a disconnect
                    // opens nothing.
                    if (mContext != null) {
                        RouterManager.startNetworkChangeActivity(mContext);
                    }
                }
            } else if (o instanceof NgnWsConnectEventType) {
                NgnWsConnectEventType type = (NgnWsConnectEventType) o;
                if (NgnWsConnectEventType.KickOut == type) {
                    UserUtil.getInstance().exitApp();
                }
            }
        }
    }

}
