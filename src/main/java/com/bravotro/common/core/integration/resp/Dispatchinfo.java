/*
 * Serializable record tying id and user_id to three further strings, audio_meet_no, video_meet_no
 * and webrtc_no. It only stores these values, through plain accessors with no checks.
 */
package com.bravotro.common.core.integration.resp;

import java.io.Serializable;

public class Dispatchinfo implements Serializable {
    private static final long serialVersionUID = -65775062491116387L;

    private String id;
    private String user_id;
    /**
     * Kept as String, so no numeric parsing, range check or loss of leading zeros happens here,
     * and any value, including empty, is accepted.
     */
    private String audio_meet_no;
    private String video_meet_no;
    private String webrtc_no;

    public String getAudio_meet_no() {
        return audio_meet_no;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getVideo_meet_no() {
        return video_meet_no;
    }

    public String getWebrtc_no() {
        return webrtc_no;
    }

    public void setAudio_meet_no(String audio_meet_no) {
        this.audio_meet_no = audio_meet_no;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setVideo_meet_no(String video_meet_no) {
        this.video_meet_no = video_meet_no;
    }

    public void setWebrtc_no(String webrtc_no) {
        this.webrtc_no = webrtc_no;
    }

}
