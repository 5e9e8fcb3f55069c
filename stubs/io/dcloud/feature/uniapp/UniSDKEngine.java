// Stand-in for the uni-app host SDK (not served): keeps the JS modules registered by name.
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import java.util.LinkedHashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.common.UniModule;

public class UniSDKEngine {
    private static final Map<String, Class<? extends UniModule>> MODULES = new LinkedHashMap<>();

    public static void registerModule(String name, Class<? extends UniModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        MODULES.put(name, moduleClass);
    }

    public static Map<String, Class<? extends UniModule>> getModules() {
        return MODULES;
    }
}
