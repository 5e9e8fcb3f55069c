/*
 * Simulates the network dropping and returning through the shadow ConnectivityManager and a
 * CONNECTIVITY_ACTION broadcast. It checks that the SIP service's connection event follows with
 * isNetworkConnect false and then true.
 */
package com.bravotro.common.core.services.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnConnectionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NgnNetworkServiceTest {

    @Before
    public void setUp() {
        RdsContext.init(RuntimeEnvironment.getApplication(), new RdsContext.Builder());
        // Stop and then start, so the network service begins again against the context just
        // initialised.
        RdsContext.getNetworkService().stop();
        RdsContext.getNetworkService().start();
    }

    @Test
    public void lostAndReturningNetworkReachTheConnectionState() {
        Context context = RdsContext.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NgnConnectionEvent connection = RdsContext.getSipService().observableConnection();

        // A null active network is how the shadow manager reports no network at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, connection.isNetworkConnect());

        // A connected, available mobile network with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, connection.isNetworkConnect());
    }
}
