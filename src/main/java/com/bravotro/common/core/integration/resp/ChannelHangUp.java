package com.bravotro.common.core.integration.resp;

/**
 * Push channel_hangup: the channel id arrives as "value".
 */
public class ChannelHangUp extends SingleValueHolder {

    private String value;

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
