/*
 * Turns application metadata entries into configuration modules. The metadata bundle comes from
 * NgnDeviceUtil.getMetaData. Each entry whose value is the string "NgnGlobalConfig" has its key
 * treated as a fully qualified class name, which is loaded and instantiated reflectively. The
 * resulting modules are sorted so the highest level() comes first. Any failure to load or
 * instantiate one entry propagates, so nothing is returned.
 */
package com.bravotro.common.core.integration;

import android.content.Context;
import android.os.Bundle;

import com.bravotro.common.core.integration.interf.NgnConfigModule;
import com.bravotro.common.core.utils.NgnDeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ConfigModuleLoader {
    private final Context context;

    public ConfigModuleLoader(Context context) {
        this.context = context;
    }

    /**
     * Descending comparator: a higher level sorts first. For example, levels 1, 5 and 3 come out
     * as 5, 3, 1, because comparing 5 against 1 gives 1 - 5 = -4.
     */
    private static int compareByLevel(NgnConfigModule m1, NgnConfigModule m2) {
        return m2.level() - m1.level();
    }

    /**
     * Needs a public no-argument constructor. A missing class throws IllegalArgumentException. A
     * class that cannot be instantiated, or is not an NgnConfigModule, throws RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private static NgnConfigModule loadConfigModule(String resultName) {
        try {
            Class<?> resultClazz = Class.forName(resultName);
            try {
                Object result = resultClazz.newInstance();
                if (!(result instanceof NgnConfigModule)) {
                    throw new RuntimeException("Expected instanceof ConfigModule, but found: " + result);
                }
                return (NgnConfigModule) result;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Unable to instantiate ConfigModule implementation for " + resultClazz, e);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find ConfigModule implementation", e);
        }
    }

    @SuppressWarnings(value = "unchecked")
    public List<NgnConfigModule> getGlobalConfigModules() {
        List<NgnConfigModule> modules = new ArrayList<>();

        Bundle metaData = NgnDeviceUtil.getMetaData(context);
        if (metaData != null) {
            Set<String> keySet = metaData.keySet();
            for (String key : keySet) {
                Object v = metaData.get(key);
                // Only String values equal to "NgnGlobalConfig" mark a module class. Other keys,
                // such as regular metadata with other values, are skipped.
                if (v != null && (v instanceof String) && v.equals("NgnGlobalConfig")) {
                    NgnConfigModule ngnConfigModule = loadConfigModule(key);
                    modules.add(ngnConfigModule);
                }
            }
        }

        // Rank from high to low
        Collections.sort(modules, (m1, m2) -> compareByLevel(m1, m2));

        return modules;
    }
}
