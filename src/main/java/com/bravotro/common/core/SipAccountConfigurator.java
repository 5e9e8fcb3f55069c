package com.bravotro.common.core;

import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.common.core.utils.NgnConfigurationEntry;

/**
 * Writes the SIP account and network settings that NgnSipService registers with.
 */
public final class SipAccountConfigurator {
    /**
     * The SIP user name (the user's phorex), its public identity "sip:phorex@server", the
     * password (the login password) and the realm "sip:server".
     */
    public static final String KEY_IMPI = "key_sip_impi";
    public static final String KEY_IMPU = "key_sip_impu";
    public static final String KEY_PASSWORD = "key_sip_password";
    public static final String KEY_REALM = "key_sip_realm";

    private SipAccountConfigurator() {
    }

    /**
     * Keeps the stored transport and IP version, or stores the defaults (the transport from the
     * builder) when there are none.
     */
    public static void configure() {
        INgnConfigurationService configurationService = RdsContext.getConfigurationService();
        configurationService.putString(NgnConfigurationEntry.NETWORK_TRANSPORT,
                configurationService.getString(NgnConfigurationEntry.NETWORK_TRANSPORT, NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT), true);
        configurationService.putString(NgnConfigurationEntry.NETWORK_IP_VERSION,
                configurationService.getString(NgnConfigurationEntry.NETWORK_IP_VERSION, "ipv4"), true);
        configurationService.commit();
    }

    /**
     * The account of the signed-in user and the server (proxy and registrar) it registers with.
     */
    public static void configure(String user, String password, String serverHost, int serverPort) {
        INgnConfigurationService configurationService = RdsContext.getConfigurationService();
        configurationService.putString(KEY_IMPI, user, true);
        configurationService.putString(KEY_IMPU, "sip:" + user + "@" + serverHost, true);
        configurationService.putString(KEY_PASSWORD, password, true);
        configurationService.putString(KEY_REALM, "sip:" + serverHost, true);
        configurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, serverHost, true);
        configurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, serverPort, true);
        configurationService.commit();
    }
}
