/*
 * Robolectric test of the SensorControler singleton. A recording activity is registered as the
 * focus listener and counts onFocus calls. Accelerometer readings are fed in through the shadow
 * sensor manager. The test checks two things: focus fires once after a movement followed by a
 * settle period, and the controller is unregistered after the activity is destroyed. Static fields
 * are reset by reflection first, so each run starts with a new controller tied to this test's
 * application.
 */
package com.bravotro.common.core.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.bravotro.common.core.RdsContext;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorControlerTest {

    public static class RecordActivity extends Activity implements SensorControler.CameraFocusListener {
        /**
         * Written only by onFocus, which the controller calls. The assertions read it as the
         * number of focus requests so far.
         */
        int focusCount;

        @Override
        public void onFocus() {
            focusCount++;
        }
    }

    @Test
    public void focusesOnceTheDeviceSettlesAndLetsGoOfADestroyedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing instance forces getInstance below to build a new controller against this test's
        // shadow sensor manager instead of reusing one left by an earlier test.
        setStatic(RdsContext.class, "application", app);
        setStatic(SensorControler.class, "instance", null);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowManager = shadowOf(sensorManager);
        // The accelerometer is registered with the shadow manager before the controller is created
        // below.
        shadowManager.addSensor(accelerometer);

        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity activity = controller.get();
        SensorControler sensorControler = SensorControler.getInstance();
        sensorControler.setCameraFocusListener(activity);
        // Setting the listener must also register the controller with the sensor manager, as this
        // assertion checks.
        assertTrue(shadowManager.hasListener(sensorControler));

        // The first reading is a baseline. The jump of x from 0 to 3 is a movement, and the third
        // reading comes too soon after it to trigger focus.
        send(shadowManager, accelerometer, 0f, 0f, 9.8f);
        send(shadowManager, accelerometer, 3f, 0f, 9.8f);
        send(shadowManager, accelerometer, 3f, 0f, 9.8f);
        assertEquals("no focus while the device has just moved", 0, activity.focusCount);

        // Advancing the main looper by 600 ms is expected to outlast the controller's settle
        // delay. The two unchanged readings after it then give exactly one focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        send(shadowManager, accelerometer, 3f, 0f, 9.8f);
        send(shadowManager, accelerometer, 3f, 0f, 9.8f);
        assertEquals(1, activity.focusCount);

        controller.pause().stop().destroy();
        // This event arrives after destroy. The assertion then checks that the controller has
        // already unregistered itself.
        send(shadowManager, accelerometer, 0f, 0f, 9.8f);
        assertFalse(shadowManager.hasListener(sensorControler));
    }

    /**
     * Builds a SensorEvent with the given x, y and z values and delivers it to every listener
     * registered on the shadow manager.
     */
    private static void send(ShadowSensorManager manager, Sensor sensor, float x, float y, float z) {
        manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    /**
     * Writes a possibly private static field. The receiver is null because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
