/*
 * Checks RDSUtil.requestPermission against a plain activity: setUp makes the request and records
 * each callback in results. answer checks that exactly five permissions were asked for, in order,
 * then feeds back one result for all of them and parses the single callback's JSON string. The
 * three tests cover a full grant, a denial where a rationale may still be shown, and a denial
 * where none is offered, and they expect these messages: "请求权限完成", "请求权限失败" and "部分权限被拒绝".
 */
package com.bravotro.rdsplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * RDSUtil.requestPermission asks a plain host activity for its five permissions and turns the
 * user's answer into the callback's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class RDSUtilPermissionTest {

    private Activity activity;
    /**
     * A new list for each test instance, so one test's callbacks are never counted in another.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The request is made in setUp, so each test only has to answer the pending permission
        // dialog.
        RDSUtil.getInstance().requestPermission(activity, new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                results.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
    }

    /** Answers the pending request: every permission gets the given result. */
    private JSONObject answer(int grant) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The order matters: the list must match these five names exactly, and the grants are
        // indexed against the same array.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(names));
        int[] grants = new int[names.length];
        // The same result for every name, so a test can't produce a mixed answer.
        Arrays.fill(grants, grant);
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        shadow.receiveResult(request, Activity.RESULT_OK, result);
        // Exactly one callback must come from one answer; a second call would show the result was
        // handled twice.
        assertEquals(1, results.size());
        // The callback carries a JSON string, not a JSONObject, so it is parsed here.
        return JSON.parseObject((String) results.get(0));
    }

    @Test
    public void grantedReportsSuccess() {
        JSONObject json = answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Constant.CODE_SUCCESS, json.getString("code"));
        assertEquals("请求权限完成", json.getString("message"));
    }

    @Test
    public void deniedReportsFailure() {
        // A denial that may be asked again still offers a rationale.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION}) {
            // Set for all five permissions, so each denial counts as one that may still be asked
            // again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        JSONObject json = answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Constant.CODE_ERROR, json.getString("code"));
        assertEquals("请求权限失败", json.getString("message"));
    }

    @Test
    public void deniedForGoodReportsPartlyRefused() {
        // "Don't ask again": the system no longer offers a rationale.
        JSONObject json = answer(PackageManager.PERMISSION_DENIED);
        // Without any rationale set, the same denial gets a different message from the test above.
        assertEquals(Constant.CODE_ERROR, json.getString("code"));
        assertEquals("部分权限被拒绝", json.getString("message"));
    }
}
