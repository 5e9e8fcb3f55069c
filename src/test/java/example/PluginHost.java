package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
    private final Map<String, UniModule> modules = new LinkedHashMap<>();
    private final Activity hostActivity;
    private final List<Activity> launched = new ArrayList<>();
    private final File screens;
    private int screenCount;

    public PluginHost(File screens) throws Exception {
        this.screens = screens;
        Application application = RuntimeEnvironment.getApplication();
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get(PACKAGE_FILE)),
                StandardCharsets.UTF_8)).getJSONObject("_dp_nativeplugin").getJSONObject("android");
        Class<?> hook = load(android.getString("hooksClass"));
        if (hook != null) {
            hook.getMethod("onCreate", Application.class).invoke(hook.getDeclaredConstructor().newInstance(), application);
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

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build yet: " + name);
            return null;
        }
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

    /** Lets the main looper run for the given time, real time passing for the network threads. */
    public void waitFor(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            launchStarted();
        }
    }

    /** Runs what is due on the main looper and launches what was started. */
    public void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        launchStarted();
    }

    public List<Activity> getLaunched() {
        return launched;
    }

    private void launchStarted() throws Exception {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("started, no activity answers: " + intent);
                continue;
            }
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            launched.add(activity);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen " + cls.getName() + ": " + screenshot(activity));
        }
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(hostActivity).getNextStartedActivity();
        }
        for (int i = 0; intent == null && i < launched.size(); i++) {
            intent = shadowOf(launched.get(i)).getNextStartedActivity();
        }
        return intent;
    }

    /** Draws the activity's window into a PNG under the screens folder. */
    public File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
