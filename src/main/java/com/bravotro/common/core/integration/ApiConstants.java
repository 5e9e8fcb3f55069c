/*
 * Keeps the server endpoints as static state, which resetUrl rebuilds from stored configuration
 * and the HTTP client's runtime config and which the getters expose. It also fixes the database
 * and config file names and writes the STUN port back to configuration. resetUrl has to run before
 * getBaseUrl reflects the stored server, because until then baseUrl holds its compiled-in default.
 */
package com.bravotro.common.core.integration;

import android.os.Environment;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.model.NgnRuntimeConfig;
import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.io.File;

/**
 * 后台接口访问地址集合
 */
public class ApiConstants implements IKeep{
    private static String baseUrl = "http://192.168.1.209:8001/";
    private static String serverIp;
    private static String serverPort;
    private static String sipServerIp;
    private static String sipServerPort;
    private static String defaultHttpPort = "8001";
    private static String vfsServer;
    public static String TAG ="Rds_TAG";
    public static String HTTPS_PORT = "";
    public static final String DB_NAME = "rztuser_db";
    public static final String fileName = "rds_config.json";
    /**
     * Evaluated once at class load, from the external storage directory plus Android/data.
     */
    public static final String filePath = Environment.getExternalStorageDirectory()
            +File.separator+"Android"+File.separator+"data";

    public static boolean mImControlInfo = true;

    public static boolean mVideoControlInfo = true;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getServerIp() {
        return serverIp;
    }

    public static String getSipServerIp() {
        return sipServerIp;
    }

    /**
     * Expects a numeric stored SIP port; an empty or null value yields 0 instead.
     */
    public static int getSipServerPort() {
        return !NgnStringUtils.isNullOrEmpty(sipServerPort) ? Integer.parseInt(sipServerPort) : 0;
    }

    public static String getVfsServer() {
        return vfsServer;
    }

    public static void resetUrl(){
        INgnConfigurationService configurationService = RdsContext.getConfigurationService();
        serverIp = configurationService.getString("key_server_ip","");
        serverPort = configurationService.getString("key_server_port","");
        baseUrl = serverIp;
        NgnRuntimeConfig runtimeConfig = RdsContext.getHttpClientService().loadRuntimeConfig();
        String httpPort = defaultHttpPort;
        if (runtimeConfig != null&&!NgnStringUtils.isNullOrEmpty(runtimeConfig.getHttp_port())) {
            httpPort = runtimeConfig.getHttp_port();
            // HTTPS_PORT changes only when the runtime config supplies an HTTP port; otherwise it
            // keeps its previous value.
            HTTPS_PORT = runtimeConfig.getHttps_port();
            RdsContext.logger().e("httpPort="+httpPort);
        }
        if(!NgnStringUtils.isNullOrEmpty(serverPort)){
            baseUrl = "http://" + serverIp + ":" + httpPort+ "/";
            vfsServer = "https://" + serverIp + ":6443/";
        }
        RdsContext.logger().e("mBaseUrl="+baseUrl);

        sipServerIp = configurationService.getString("key_server_ip","");
        sipServerPort = configurationService.getString("key_sip_port","");
        String turnPort = runtimeConfig != null ? runtimeConfig.getTurn_port() : null;
        int port;
        // isNumeric is checked before parseInt, so non-digit text falls to the default; a value
        // such as 70000 or 0 fails the range test and also yields 3478.
        if (!NgnStringUtils.isNullOrEmpty(turnPort) && NgnStringUtils.isNumeric(turnPort) && (port = Integer.parseInt(turnPort)) >= 1 && port <= 65535) {
            RdsContext.getConfigurationService().putInt(NgnConfigurationEntry.NATT_STUN_PORT,port);
        }else {
            //    默认是3478
            RdsContext.getConfigurationService().putInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478);
        }
        // commit persists the STUN port written by either branch.
        RdsContext.getConfigurationService().commit();
    }

    public static void setBaseUrl(String baseUrl) {
        ApiConstants.baseUrl = baseUrl;
    }
}
