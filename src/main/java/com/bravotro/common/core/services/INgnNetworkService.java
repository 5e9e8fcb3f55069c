package com.bravotro.common.core.services;

/**
 * Watches connectivity, holds the Wi-Fi lock while signed in, and keeps the SIP proxy settings.
 */
public interface INgnNetworkService extends INgnBaseService {

    boolean setProxyCSCF(String transport, String ipVersion, String host, int port);

    void acquire();

    void setAutoRegisterTrackBoolean(boolean autoRegister);
}
