package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.sip.NgnAVSession;

import org.doubango.tinyWRAP.CallSession;
import org.doubango.tinyWRAP.RegistrationEvent;
import org.doubango.tinyWRAP.RegistrationSession;
import org.doubango.tinyWRAP.SipCallback;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.twrap_media_type_t;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Does the uni-app host's part, under Robolectric: reads the plugin's package file, calls its hook at start-up,
 * registers the declared modules, gives each module an instance whose context is an Activity, invokes JS calls,
 * hands every callback's value on, and launches and draws each Activity a call starts.
 */
public class PluginHost {
    public static final String PACKAGE_FILE = "src/main/package.json";

    /** What each callback received, in order. */
    public final List<Object> results = new ArrayList<>();
    /** Every activity intent the plugin started, in order (answered or not). */
    public final List<Intent> started = new ArrayList<>();
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    private final Activity hostActivity;
    private final List<Activity> launched = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private int toasts;
    private long lastFix;
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final File screens;
    private int screenCount;

    public PluginHost(File screens) throws Exception {
        this.screens = screens;
        // bound services are created and bound for real, as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        Application application = RuntimeEnvironment.getApplication();
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get(PACKAGE_FILE)),
                StandardCharsets.UTF_8)).getJSONObject("_dp_nativeplugin").getJSONObject("android");
        Class<?> hook = load(android.getString("hooksClass"));
        if (hook != null) {
            hook.getMethod("onCreate", Application.class).invoke(hook.getDeclaredConstructor().newInstance(), application);
            adoptPlugin(application);
        }
        JSONArray plugins = android.getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            Class<?> module = load(plugin.getString("class"));
            if (module != null) {
                UniSDKEngine.registerModule(plugin.getString("name"), module.asSubclass(UniModule.class));
            }
        }
        hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Map.Entry<String, Class<? extends UniModule>> entry : UniSDKEngine.getModules().entrySet()) {
            UniModule module = entry.getValue().getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(hostActivity);
            modules.put(entry.getKey(), module);
        }
        idle();
    }

    /**
     * Robolectric gives each test a new Application but keeps the JVM's statics: a plugin that an earlier test of this
     * JVM started (its init runs once a process) is moved onto this Application, as if its process had started with it.
     */
    private static void adoptPlugin(Application application) throws Exception {
        Class<?> core = Class.forName("com.bravotro.common.core.RdsContext");
        if (core.getMethod("getApplication").invoke(null) != application) {
            ReflectionHelpers.setStaticField(core, "application", application);
            application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                    Class.forName("com.bravotro.common.core.utils.NgnActivityLifecycle").getDeclaredConstructor().newInstance());
            application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                    Class.forName("com.bravotro.module.standard.app.ActivityLifecycleCallbacksImpl").getDeclaredConstructor().newInstance());
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build yet: " + name);
            return null;
        }
    }

    /** Logs in through the JS doLogin, as a page does, and waits (20 s at most) for its success callback. */
    public void login(String account, String password, int wsPort) throws Exception {
        JSONObject options = new JSONObject();
        options.put("account", account);
        options.put("password", password);
        options.put("server", "127.0.0.1:" + wsPort);
        options.put("remember", true);
        JSONArray args = new JSONArray();
        args.add(options);
        call("rdsplugin", "doLogin", args);
        for (int i = 0; i < 400 && !results.toString().contains("\"code\":\"1\""); i++) {
            waitFor(0.05);
        }
        org.junit.Assert.assertTrue(results.toString().contains("\"code\":\"1\""));
    }

    /** Calls a module's JS method; JSON arguments fill its String and JSONObject parameters, callbacks are made here. */
    public Object call(String module, String name, JSONArray args) throws Exception {
        UniModule target = modules.get(module);
        if (target == null) {
            throw new IllegalArgumentException("no module " + module);
        }
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getAnnotation(UniJSMethod.class) == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    values[i] = callback(module + "." + name);
                } else if (types[i] == JSONObject.class) {
                    values[i] = args.getJSONObject(next++);
                } else {
                    values[i] = args.getObject(next++, types[i]);
                }
            }
            if (method.getAnnotation(UniJSMethod.class).uiThread()) {
                Object value = method.invoke(target, values);
                idle();
                return value;
            }
            // the host runs these on its JS thread, while the main looper goes on
            Object[] value = new Object[1];
            Exception[] failure = new Exception[1];
            Thread js = new Thread(() -> {
                try {
                    value[0] = method.invoke(target, values);
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            js.start();
            while (js.isAlive()) {
                waitFor(0.05);
            }
            idle();
            if (failure[0] != null) {
                throw failure[0];
            }
            return value[0];
        }
        throw new IllegalArgumentException("no JS method " + module + "." + name);
    }

    private UniJSCallback callback(String label) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                results.add(data);
                System.out.println("callback " + label + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** Another user's SIP phone: registers with the server's SIP port, then calls the callee (audio). */
    public static SipStack sipPhoneCalls(int sipPort, String phorex, String password, String callee) throws Exception {
        short[] registered = new short[1];
        SipStack phone = new SipStack(new SipCallback() {
            @Override
            public int OnRegistrationEvent(RegistrationEvent e) {
                registered[0] = e.getCode();
                return 0;
            }
        }, "sip:127.0.0.1", phorex, "sip:" + phorex + "@127.0.0.1");
        phone.setPassword(password);
        phone.setProxyCSCF("127.0.0.1", sipPort, "tcp", "ipv4");
        phone.start();
        new RegistrationSession(phone).register_();
        for (int i = 0; i < 100 && registered[0] != 200; i++) {
            Thread.sleep(50);
        }
        org.junit.Assert.assertEquals(200, registered[0]);
        new CallSession(phone).call("sip:" + callee + "@127.0.0.1", twrap_media_type_t.twrap_media_audio);
        return phone;
    }

    /** Lets the host run until done holds, 10 s at most, and fails the test if it never does. */
    public void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            waitFor(0.05);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** The root view of the newest dialog, once it shows (10 s at most). */
    public View shownDialog() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The newest screen of this type, once one has been launched (10 s at most). */
    public <T extends Activity> T launched(Class<T> screen) throws Exception {
        waitUntil(() -> launched.stream().anyMatch(screen::isInstance));
        return launched.stream().filter(screen::isInstance).map(screen::cast).reduce((a, b) -> b).get();
    }

    /** Hangs up a call left up, which would keep the next test's floor and calls busy, then exits the app as JS does. */
    public void logout() throws Exception {
        NgnAVSession call = RdsContext.getCallService().getCurrentAvSession();
        if (call != null && call.isActive()) {
            RdsContext.getCallService().hangUpCall(call.getId());
            waitUntil(() -> !call.isActive());
        }
        call("rdsplugin", "exitApp", new JSONArray());
        waitFor(0.5);
    }

    /** A finger touching the view (down) or leaving it (up). */
    public static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /** Lets the main looper run for the given time, real time passing for the network threads. */
    public void waitFor(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (System.currentTimeMillis() - lastFix >= 1000) {
                lastFix = System.currentTimeMillis();
                simulateFix();
            }
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            launchStarted();
        }
    }

    /** The device's GPS gives a position, as it does every second while the host waits. */
    private void simulateFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Lays a list out on a tall screen, so that its rows are bound and can be tapped. */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1800);
    }

    /** Runs what is due on the main looper and launches what was started. */
    public void idle() throws Exception {
        runServices();
        shadowOf(Looper.getMainLooper()).idle();
        launchStarted();
    }

    /** Creates and starts each service that was started or bound, destroys each one stopped, as Android would. */
    private void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> controller = services.get(component);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(component, controller);
                System.out.println("service " + component.getClassName() + " created");
                // a binding started it: hand the binder over when the connection is delivered
                IBinder binder = controller.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
                }
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent());
            if (controller != null) {
                controller.destroy();
                System.out.println("service " + intent.getComponent().getClassName() + " destroyed");
            }
        }
    }

    public List<Activity> getLaunched() {
        return launched;
    }

    private void launchStarted() throws Exception {
        showToasts();
        // a screen that moved its task to the back is paused and stopped, as Android does when the home screen comes up
        for (Map.Entry<Activity, ActivityController<? extends Activity>> entry : new ArrayList<>(controllers.entrySet())) {
            if (shadowOf(entry.getKey()).isTaskMovedToBack() && !entry.getKey().isFinishing()) {
                controllers.remove(entry.getKey());
                entry.getValue().pause().stop();
            }
        }
        Intent intent;
        while ((intent = nextStarted()) != null) {
            started.add(intent);
            if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                answerPermissions(intent);
                continue;
            }
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("started, no activity answers: " + intent);
                continue;
            }
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity top = top();
            if (top != null && top.getClass() == cls && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                // single top: the screen on top gets the intent instead of a new instance
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(top, intent);
                continue;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            launched.add(activity);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen " + cls.getName() + ": " + screenshot(activity));
        }
    }

    /** The newest launched screen still alive. */
    private Activity top() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (!launched.get(i).isFinishing() && !launched.get(i).isDestroyed()) {
                return launched.get(i);
            }
        }
        return null;
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The person allows what the plugin asks for. */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        System.out.println("permissions asked and allowed: " + String.join(", ", names));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        // Robolectric keeps one list of started intents for all activities, so the one that asked is not known:
        // each live screen gets the answer, the top one first; only the asker's request (or fragment) takes it
        for (int i = launched.size() - 1; i >= -1; i--) {
            Activity asker = i < 0 ? hostActivity : launched.get(i);
            if (!asker.isFinishing() && !asker.isDestroyed()) {
                shadowOf(asker).receiveResult(request, Activity.RESULT_OK, data);
            }
        }
    }

    private void showToasts() {
        int shown = ShadowToast.shownToastCount();
        if (shown > toasts) {
            toasts = shown;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The view showing the text, or the circle item holding it. */
    public static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found.hasOnClickListeners() || !(v.hasOnClickListeners()) ? found : v;
                }
            }
        }
        return null;
    }

    public static boolean clickText(View v, String text) {
        View found = findText(v, text);
        return found != null && found.performClick();
    }

    /** Draws the activity's window into a PNG under the screens folder. */
    public File screenshot(Activity activity) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    /** Draws a window's root view, such as an overlay, into a PNG under the screens folder. */
    public File screenshot(View root, String name) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
