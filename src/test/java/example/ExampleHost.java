package example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The example host: loads the plugin as a uni-app host does and runs the calls file named by -Dcalls
 * (one call a line: module, method, JSON array of arguments; or "wait SECONDS"; # starts a comment).
 * Run: mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.txt (-Dlog=true prints the Android log too)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        PluginHost host = new PluginHost(new File("target/screens"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            System.out.println("> " + line);
            if (parts[0].equals("wait")) {
                host.waitFor(Double.parseDouble(parts[1]));
                continue;
            }
            JSONArray args = parts.length > 2 ? JSON.parseArray(parts[2]) : new JSONArray();
            try {
                Object value = host.call(parts[0], parts[1], args);
                if (value != null) {
                    System.out.println("returned " + parts[0] + "." + parts[1] + ": " + value);
                }
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("failed " + parts[0] + "." + parts[1] + ": " + cause);
                if (Boolean.getBoolean("log")) {
                    cause.printStackTrace(System.out);
                }
            }
        }
    }
}
