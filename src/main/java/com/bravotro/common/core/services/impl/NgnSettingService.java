/*
 * Saves call, media and network settings in the configuration service that RdsContext exposes, and
 * reads them back through globalConfiguration, an IGlobalConfiguration that fills in defaults and
 * turns the stored strings into NgnConstant enums. Many setters do more than store the value. They
 * also push it into the native MediaSessionMgr defaults, the network service or the SIP stack, so
 * it takes effect at once. Others update the static defaults in NgnConfigurationEntry, so later
 * getter fallbacks return the newest value. The getters re-read the configuration service on each
 * call and hold no values of their own.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.NgnConstant;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.interf.IGlobalConfiguration;
import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.common.core.services.INgnSettingService;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnStringUtils;

import org.doubango.tinyWRAP.MediaSessionMgr;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tmedia_pref_video_size_t;

public class NgnSettingService extends NgnBaseService implements INgnSettingService {

	/**
	 * Holds no values of its own: each getter queries the configuration service at call time, so
	 * it always reflects what the setters below last wrote.
	 */
	private IGlobalConfiguration globalConfiguration = new IGlobalConfiguration() {
		@Override
		public NgnConstant.SignalTransferType getSignalTransferType() {
			String type = RdsContext.getConfigurationService().getString(NgnConfigurationEntry.NETWORK_TRANSPORT, NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT);
			// Only the exact value of TCP selects TCP. Every other stored string, including an
			// unknown one, falls back to UDP.
			if (NgnStringUtils.equals(type, NgnConstant.SignalTransferType.TCP.getValue())){
				return NgnConstant.SignalTransferType.TCP;
			}
			return NgnConstant.SignalTransferType.UDP;
		}

		@Override
		public NgnConstant.VideoSize getVideoSize() {
			INgnConfigurationService configurationService = RdsContext.getConfigurationService();
			String videoSize = configurationService.getString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE);
			// Matches the stored native size name that setVideoSize writes. A name that matches
			// none of these four gives SIZE_360P.
			if (videoSize.equals(tmedia_pref_video_size_t.tmedia_pref_video_size_720p.toString())){
				return NgnConstant.VideoSize.SIZE_720P;
			} else if (videoSize.equals(tmedia_pref_video_size_t.tmedia_pref_video_size_1080p.toString())){
				return NgnConstant.VideoSize.SIZE_1080P;
			} else if (videoSize.equals(tmedia_pref_video_size_t.tmedia_pref_video_size_qcif.toString())){
				return NgnConstant.VideoSize.SIZE_144P;
			} else if (videoSize.equals(tmedia_pref_video_size_t.tmedia_pref_video_size_cif.toString())){
				return NgnConstant.VideoSize.SIZE_288P;
			}
			return NgnConstant.VideoSize.SIZE_360P;
		}

		@Override
		public int getCameraDirection() {
			int direction = 0;
			// The flag defaults to true, which gives direction 1. setDefaultCameraDirection(0)
			// stores true, so this method then returns 1, and any other argument gives 0.
			if (RdsContext.getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, true)){
				direction = 1;
			}
			return direction;
		}

		@Override
		public NgnConstant.AudioTrackType getAudioTrackType(){
			INgnConfigurationService configurationService = RdsContext.getConfigurationService();
			String audioType = configurationService.getString("key_audiotrack_in", NgnConstant.AudioTrackType.STREAM_VOICE_CALL.getValue());
			// Any stored value other than the voice-call value, including an unknown one, is read
			// as STREAM_MUSIC.
			if (!NgnStringUtils.equals(audioType, NgnConstant.AudioTrackType.STREAM_VOICE_CALL.getValue())){
				return NgnConstant.AudioTrackType.STREAM_MUSIC;
			}
			return NgnConstant.AudioTrackType.STREAM_VOICE_CALL;
		}

		@Override
		public int getCameraEncode() {
			int encode = 1;
			// The mapping is reversed here: a true flag, which is also the default, gives 0.
			// setDefaultCameraEncode(0) stores true, so this returns 0 after that call.
			if (RdsContext.getConfigurationService().getBoolean(NgnConfigurationEntry.GENERAL_USE_ENCODE, true)){
				encode = 0;
			}
			return encode;
		}


		@Override
		public boolean isSystemTartEnable() {
			return RdsContext.getConfigurationService().getBoolean("key_system_start", NgnConfigurationEntry.ACTION_SYSTEM_START);
		}

		@Override
		public String getSosServer() {
			return RdsContext.getConfigurationService().getString("key_sos_server");
		}

		@Override
		public boolean isSosEnable() {
			return RdsContext.getConfigurationService().getBoolean("key_show_sos");
		}

		@Override
		public boolean sosType() {
			return RdsContext.getConfigurationService().getBoolean("key_show_sos_type");
		}

		@Override
		public String sosPhonex() {
			return RdsContext.getConfigurationService().getString("key_show_sos_phonex");
		}

		@Override
		public boolean isTurnServerEnable() {
			return RdsContext.getConfigurationService().getBoolean("key_turn_on", NgnConfigurationEntry.ACTION_TURN_ON);
		}

		@Override
		public int getPongCycle() {
			return RdsContext.getConfigurationService().getInt("key_show_pingpong_cycle", NgnConfigurationEntry.DEFAULT_PINGPONG_CYCLE);
		}

		@Override
		public int getGisCycle() {
			return RdsContext.getConfigurationService().getInt("key_show_gis_cycle", NgnConfigurationEntry.DEFAULT_GIS_CYCLE);
		}

		@Override
		public float getVideoBitRate() {
			float videoBitRate = RdsContext.getConfigurationService().getFloat("key_video_bitrate");
			// A stored value of zero or less falls back to 0.8. That is the same value
			// setDefaultVideoBitRate would turn into an upload limit of 800.
			return videoBitRate > 0f ? videoBitRate : 0.8f;
		}

		@Override
		public float getPttVolumeOut() {
			return RdsContext.getConfigurationService().getFloat("key_show_volume_output", NgnConfigurationEntry.DEFAULT_PTT_VOLUME);
		}

		@Override
		public float getVolumeInput() {
			return RdsContext.getConfigurationService().getFloat("key_show_volume_input", NgnConfigurationEntry.DEFAULT_VOLUME_Input);
		}

		@Override
		public boolean isEnvInitialized() {
			return RdsContext.getConfigurationService().getBoolean("key_env_initialized", false);
		}

		@Override
		public int getVideoFrame() {
			return RdsContext.getConfigurationService().getInt("key_video_frame", 25);
		}

		@Override
		public boolean isShowVideoParamer() {
			return RdsContext.getConfigurationService().getBoolean("key_show_video_paramer");
		}

		@Override
		public boolean isPttAutoAnswer(){
			return RdsContext.getConfigurationService().getBoolean("key_auto_answer");
		}

		@Override
		public boolean isAutoAnswer(){
			return RdsContext.getConfigurationService().getBoolean("key_auto_answer_call");
		}

		@Override
		public boolean isPttRemindEnable(){
			return RdsContext.getConfigurationService().getBoolean("key_ptt_remind");
		}


		@Override
		public boolean isSpeakerOn(){
			return RdsContext.getConfigurationService().getBoolean("key_auto_speakeron");
		}
	};

	@Override
	public IGlobalConfiguration globalConfig() {
		return globalConfiguration;
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	/**
	 * Saves the transport and commits before reading it back, so the P-CSCF settings applied below
	 * use the new value. Missing entries fall back to port 5060 and "ipv4". The network service is
	 * updated first. The SIP stack is updated only when it exists, and a null stack makes the
	 * method return early. A failed update on either side is only logged.
	 */
	@Override
	public void setSignalTransferType(NgnConstant.SignalTransferType type) {
		INgnConfigurationService configurationService = RdsContext.getConfigurationService();
		configurationService.putString(NgnConfigurationEntry.NETWORK_TRANSPORT, type.getValue());
		configurationService.commit();
		final String pcscfHost = configurationService.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, null);
		final int pcscfPort = configurationService.getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5060);
		final String transport = configurationService.getString(NgnConfigurationEntry.NETWORK_TRANSPORT, NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT);
		final String ipVersion = configurationService.getString(NgnConfigurationEntry.NETWORK_IP_VERSION, "ipv4");

		if (!RdsContext.getNetworkService().setProxyCSCF(transport, ipVersion, pcscfHost, pcscfPort)) {
			RdsContext.logger().e("Failed to set Proxy-CSCF parameters on network service");
		}

		final SipStack sipStack = RdsContext.getSipService().getSipStack();
		if (sipStack == null) {
			return;
		}
		if (!sipStack.setProxyCSCF(pcscfHost, pcscfPort, transport, ipVersion)) {
			RdsContext.logger().e("Failed to set Proxy-CSCF parameters on SIP stack");
		}
	}

	/**
	 * Stores the native size name, then reads it back and converts it with valueOf to set the
	 * media session default. An unlisted size changes neither the store nor the media session.
	 */
	@Override
	public void setVideoSize(NgnConstant.VideoSize size) {
		INgnConfigurationService configurationService = RdsContext.getConfigurationService();
		if (size == NgnConstant.VideoSize.SIZE_144P) {
			configurationService.putString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, tmedia_pref_video_size_t.tmedia_pref_video_size_qcif.toString(), true);
			MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(configurationService.getString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE144)));
		} else if (size == NgnConstant.VideoSize.SIZE_288P) {
			configurationService.putString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, tmedia_pref_video_size_t.tmedia_pref_video_size_cif.toString(), true);
			MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(configurationService.getString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE288)));
		} else if (size == NgnConstant.VideoSize.SIZE_360P) {
			// SIZE_360P is stored as the q720p native size. getVideoSize does not list that name,
			// so it reports it through its default branch as SIZE_360P.
			configurationService.putString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, tmedia_pref_video_size_t.tmedia_pref_video_size_q720p.toString(), true);
			MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(configurationService.getString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE)));
		} else if (size == NgnConstant.VideoSize.SIZE_720P) {
			configurationService.putString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, tmedia_pref_video_size_t.tmedia_pref_video_size_720p.toString(), true);
			MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(configurationService.getString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE2)));
		} else if (size == NgnConstant.VideoSize.SIZE_1080P) {
			configurationService.putString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, tmedia_pref_video_size_t.tmedia_pref_video_size_1080p.toString(), true);
			MediaSessionMgr.defaultsSetPrefVideoSize(tmedia_pref_video_size_t.valueOf(configurationService.getString(NgnConfigurationEntry.QOS_PREF_VIDEO_SIZE, NgnConfigurationEntry.DEFAULT_QOS_PREF_VIDEO_SIZE3)));
		}
	}

	@Override
	public void setDefaultCameraDirection(int defaultCamera) {
		RdsContext.getConfigurationService().putBoolean(NgnConfigurationEntry.GENERAL_USE_FFC, defaultCamera == 0,true);
	}

	@Override
	public void setDefaultCameraEncode(int encode) {
		// Records that the encode mode was chosen explicitly, in addition to storing the mode
		// itself.
		RdsContext.getConfigurationService().putBoolean("key_encode_manual", true,true);
		RdsContext.getConfigurationService().putBoolean(NgnConfigurationEntry.GENERAL_USE_ENCODE, encode == 0, true);
	}

	@Override
	public void setAudiotrack(NgnConstant.AudioTrackType type) {
		RdsContext.getConfigurationService().putString("key_audiotrack_in", type.getValue(), true);
		// The call mode is 0 when the voice-call track is chosen and 3 for any other track type.
		IMSmanager.ACTION_CALL_MODE = type.getValue().equals(NgnConstant.AudioTrackType.STREAM_VOICE_CALL.getValue().toString()) ? 0 : 3;
	}

	@Override
	public void setSystemStartEnable(boolean enable){
		RdsContext.getConfigurationService().putBoolean("key_system_start",enable,true);
	}

	@Override
	public void setSosEnable(boolean enable){
		RdsContext.getConfigurationService().putBoolean("key_show_sos",enable,true);
	}

	@Override
	public void setSosPhonex(String phonex){
		RdsContext.getConfigurationService().putString("key_show_sos_phonex",phonex,true);
	}

	@Override
	public void setSosServer(String server){
		RdsContext.getConfigurationService().putString("key_sos_server",server,true);
	}

	@Override
	public void setSosType(boolean type){
		RdsContext.getConfigurationService().putBoolean("key_show_sos_type",type,true);
	}

	/**
	 * The TURN switch, ICE use and TURN-for-ICE are always set to the same value. Enabling points
	 * the STUN server at the stored "key_server_ip" and writes credentials. Disabling clears the
	 * server and credentials. In both cases the port is written back as its current value, or 3478
	 * when none is stored. After the commit, the stored values are pushed into the MediaSessionMgr
	 * defaults for ICE, TURN, the STUN server and the credentials.
	 */
	@Override
	public void setTurnServerEnable(boolean enable){
		INgnConfigurationService configurationService = RdsContext.getConfigurationService();
		configurationService.putBoolean("key_turn_on",enable,true);
		configurationService.putBoolean(NgnConfigurationEntry.NATT_USE_ICE,enable,true);
		configurationService.putBoolean(NgnConfigurationEntry.NATT_USE_TURN_FOR_ICE,enable,true);
		if (enable){
			configurationService.putString(NgnConfigurationEntry.NATT_STUN_SERVER,configurationService.getString("key_server_ip"),true);
			configurationService.putInt(NgnConfigurationEntry.NATT_STUN_PORT,configurationService.getInt(NgnConfigurationEntry.NATT_STUN_PORT,3478), true);
			configurationService.putString(NgnConfigurationEntry.NATT_STUN_USERNAME,"STUN_USERNAME_PLACEHOLDER", true);
			configurationService.putString(NgnConfigurationEntry.NATT_STUN_PASSWORD,"STUN_PASSWORD_PLACEHOLDER", true);
		}else {
			configurationService.putString(NgnConfigurationEntry.NATT_STUN_SERVER,"", true);
			configurationService.putInt(NgnConfigurationEntry.NATT_STUN_PORT,configurationService.getInt(NgnConfigurationEntry.NATT_STUN_PORT,3478), true);
			configurationService.putString(NgnConfigurationEntry.NATT_STUN_USERNAME,"", true);
			configurationService.putString(NgnConfigurationEntry.NATT_STUN_PASSWORD,"", true);
		}
		configurationService.commit();
		// These read the values just committed, so the native defaults match the store. The
		// fallbacks apply only when an entry is missing.
		MediaSessionMgr.defaultsSetIceEnabled(configurationService.getBoolean(NgnConfigurationEntry.NATT_USE_ICE,enable));
		MediaSessionMgr.defaultsSetIceTurnEnabled(configurationService.getBoolean(NgnConfigurationEntry.NATT_USE_TURN_FOR_ICE,enable));
		MediaSessionMgr.defaultsSetStunServer(
				configurationService.getString(NgnConfigurationEntry.NATT_STUN_SERVER, "numb.viagenie.ca"),
				configurationService.getInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478)
		);
		MediaSessionMgr.defaultsSetStunCred(
				configurationService.getString(NgnConfigurationEntry.NATT_STUN_USERNAME, ""),
				configurationService.getString(NgnConfigurationEntry.NATT_STUN_PASSWORD, "")
		);
	}

	@Override
	public void setPongCycle(int time){
		// Updating the static default too means getPongCycle's fallback matches the last value
		// set, even where the stored entry is absent.
		NgnConfigurationEntry.DEFAULT_PINGPONG_CYCLE = time;
		RdsContext.getConfigurationService().putInt("key_show_pingpong_cycle", time,true);
	}

	@Override
	public void setGisCycle(int time){
		NgnConfigurationEntry.DEFAULT_GIS_CYCLE = time;
		RdsContext.getConfigurationService().putInt("key_show_gis_cycle", time, true);
	}

	@Override
	public void setAutoAnswer(boolean enable){
		RdsContext.getConfigurationService().putBoolean("key_auto_answer_call", enable,true);
	}

	@Override
	public void setPttAutoAnswer(boolean enable){
		RdsContext.getConfigurationService().putBoolean("key_auto_answer", enable,true);
	}

	@Override
	public void setPttReminedEnable(boolean enable){
		RdsContext.getConfigurationService().putBoolean("key_ptt_remind",enable, true);
	}

	@Override
	public void setSpeakerOn(boolean enable){
		RdsContext.getConfigurationService().putBoolean("key_auto_speakeron", enable,true);
	}

	@Override
	public void setPttVolumeOut(float level){
		// Updates the static default for the same reason as the cycle setters: getPttVolumeOut
		// falls back to it.
		NgnConfigurationEntry.DEFAULT_PTT_VOLUME = level;
		RdsContext.getConfigurationService().putFloat("key_show_volume_output", level, true);
	}

	@Override
	public void setVolumeInput(float level){
		// Updates the static default, the value getVolumeInput falls back to when no entry is
		// stored.
		NgnConfigurationEntry.DEFAULT_VOLUME_Input = level;
		RdsContext.getConfigurationService().putFloat("key_show_volume_input", level, true);
	}

	@Override
	public void setEnvInitialize(boolean initialize){
		RdsContext.getConfigurationService().putBoolean("key_env_initialized", initialize,true);
	}

	@Override
	public void setDefaultVideoFrame(int frame) {
		RdsContext.getConfigurationService().putInt("key_video_frame", frame, true);
		// The frame rate is applied to the media session defaults at once, in addition to being
		// stored for getVideoFrame.
		MediaSessionMgr.defaultsSetVideoFps(frame);
	}

	@Override
	public void setDefaultVideoBitRate(float bitRate) {
		RdsContext.getConfigurationService().putFloat("key_video_bitrate", bitRate, true);
		// Scales the rate by 1000 and truncates it to an int before setting the upload maximum.
		// For example, 0.8 gives 800 and 1.2345 gives 1234.
		MediaSessionMgr.defaultsSetBandwidthVideoUploadMax((int)(1000 * bitRate));
	}

	@Override
	public void setVieoShowParamer(boolean show){
		RdsContext.getConfigurationService().putBoolean("key_show_video_paramer",show,true);
	}
}
