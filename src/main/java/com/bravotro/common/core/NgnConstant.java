/*
 * Groups four small enums, each pairing a constant with a fixed string that its getter returns
 * unchanged; nothing here converts or validates values.
 */
package com.bravotro.common.core;

import com.bravotro.common.core.integration.interf.IKeep;

public interface NgnConstant extends IKeep {
    /**
     * getSize returns width x height as text, e.g. SIZE_720P gives "1280x720".
     */
    enum VideoSize {
        SIZE_144P("176x144"),
        SIZE_288P("352x288"),
        SIZE_360P("640x360"),
        SIZE_720P("1280x720"),
        SIZE_1080P("1920x1080");

        private String mSize;

        VideoSize(String mSize) {
            this.mSize = mSize;
        }

        public String getSize() {
            return mSize;
        }
    }

    enum AudioTrackType {
        /**
         * getValue returns a Chinese display label, not a number or stream id.
         */
        STREAM_VOICE_CALL("通话"),
        STREAM_MUSIC("媒体"),;

        private String mValue;

        AudioTrackType(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * 紧急呼叫类型
     */
    enum SOSType {
        AUDIO("语音"),
        VIDEO("视频"),;

        private String mValue;

        SOSType(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * 注册的信令传输协议
     */
    enum SignalTransferType {
        /**
         * getValue returns the lowercase protocol name; RdsContext.Builder's default transport
         * "udp" equals UDP's value.
         */
        TCP("tcp"),
        UDP("udp");

        private String mValue;

        SignalTransferType(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }


}
