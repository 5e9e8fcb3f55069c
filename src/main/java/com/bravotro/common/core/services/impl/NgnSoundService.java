/*
 * Plays short cues (channel in/out, incoming/outgoing call, message) through two SoundPools, and
 * plays the system ringtone or notification sound through one shared Ringtone. The cues come from
 * resource ids supplied by the RingFactory, so setRingFactory must run before any loading; until
 * then startSound returns at once. loadSounds builds both pools once, either from start() on a
 * background task or lazily from the first startSound. playSound picks a pool from the current
 * audio routing and records every stream id in playingStreamIds. stopSound stops and clears those
 * ids, and startRingTone reads that list to decide whether to reset the audio mode. stop()
 * releases both pools, so a later startSound loads them again.
 */
package com.bravotro.common.core.services.impl;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.factory.RingFactory;
import com.bravotro.common.core.services.INgnSoundService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NgnSoundService extends NgnBaseService implements INgnSoundService {

    /**
     * Source of the raw resource id for each cue; while it is null, nothing is loaded or played.
     */
    private RingFactory ringFactory;
    private boolean playing;
    private Object lock = new Object();
    /**
     * Sample ids returned by voiceCallPool.load, keyed by cue. A cue whose resource id was not
     * positive has no entry, so playSound plays nothing for it.
     */
    private HashMap<INgnSoundService.Sound, Integer> voiceCallSoundIds = null;
    private HashMap<INgnSoundService.Sound, Integer> alarmSoundIds = null;
    /**
     * Both pools hold the same samples on different streams: the voice-call stream for SCO or
     * in-call routing, the music stream for normal mode or A2DP.
     */
    private SoundPool voiceCallPool;
    private SoundPool alarmPool;
    /**
     * Shared by notification and ringtone playback, which both replace and play it.
     */
    protected Ringtone mRingtonePlayer;
    /**
     * Stream ids from either pool go into one list, because the id alone does not say which pool
     * produced it.
     */
    private List<Integer> playingStreamIds = new CopyOnWriteArrayList<>();

    /**
     * Synchronized and guarded on voiceCallPool being null, so a second call after a load does
     * nothing. Each pool allows as many streams as there are cues.
     */
    private synchronized void loadSounds(){
        if(ringFactory!=null && voiceCallPool == null){
            INgnSoundService.Sound[] sounds = INgnSoundService.Sound.values();
            voiceCallPool = new SoundPool(sounds.length, AudioManager.STREAM_VOICE_CALL, 0);
            alarmPool = new SoundPool(sounds.length, AudioManager.STREAM_MUSIC, 0);
            voiceCallSoundIds = new HashMap<>(sounds.length);
            alarmSoundIds = new HashMap<>(sounds.length);
            for (INgnSoundService.Sound s: sounds){
                // res stays -1 for any cue not matched below, and any id that is not positive is
                // skipped by the check that follows.
                int res = -1;
                if(s == Sound.ChannelIn){
                    res = ringFactory.getChannelInSoundId();
                }
                else if(s == Sound.ChannelOut){
                    res = ringFactory.getChannelOutSoundId();
                }
                else if(s == Sound.IncomingCall){
                    res = ringFactory.getCallInComingSoundId();
                }
                else if(s == Sound.OutgoingCall){
                    res = ringFactory.getCallOutGoingSoundId();
                }
                else if(s == Sound.MessageArrive){
                    res = ringFactory.getNewMessageArrive();
                }
                if(res > 0){
                    voiceCallSoundIds.put(s,  voiceCallPool.load(RdsContext.getContext(), res, 1));
                    alarmSoundIds.put(s,  alarmPool.load(RdsContext.getContext(), res, 1));
                }
            }
        }
    }


    /**
     * loop goes straight to SoundPool.play: 0 plays once, -1 repeats forever, and n plays n extra
     * times. Volume is full on both channels at normal rate.
     */
    private synchronized void playSound(Sound sound, int loop){
        if(voiceCallSoundIds!=null && voiceCallSoundIds.containsKey(sound)){
            playing = true;
            try {
                // Pool choice: with Bluetooth SCO on, the voice-call pool is used. Otherwise A2DP
                // or MODE_NORMAL selects the music pool, and any other mode, such as
                // MODE_IN_COMMUNICATION, selects the voice-call pool.
                if (NgnDeviceUtil.getAudioManager().isBluetoothScoOn()) {
                    int streamId = voiceCallPool.play(voiceCallSoundIds.get(sound), 1, 1, 0, loop, 1f);
                    playingStreamIds.add(streamId);
                } else {
                    int streamId;
                    if (NgnDeviceUtil.getAudioManager().isBluetoothA2dpOn() || NgnDeviceUtil.getAudioManager().getMode()==AudioManager.MODE_NORMAL) {
                        streamId = alarmPool.play(alarmSoundIds.get(sound), 1, 1, 0, loop, 1f);
                    }
                    else{
                        streamId= voiceCallPool.play(voiceCallSoundIds.get(sound), 1, 1, 0, loop, 1f);
                    }
                    playingStreamIds.add(streamId);
                }
            }
            catch (Exception e){
                // Any exception from the routing queries or from play is logged and swallowed, so
                // callers never see a failure.
                RdsContext.logger().e("paly sound error :" + e.toString());
            }
        }
    }
    @Override
    public void stopSound() {
        if (voiceCallPool != null) {
            // Each id is stopped in both pools because the list does not record which pool owns
            // it.
            for (int i = 0; i < playingStreamIds.size(); i++) {
                voiceCallPool.stop(playingStreamIds.get(i));
            }
        }
        if (alarmPool != null) {
            for (int i = 0; i < playingStreamIds.size(); i++) {
                alarmPool.stop(playingStreamIds.get(i));
            }
        }
        // An empty list is what startRingTone takes to mean that no cue is playing.
        playingStreamIds.clear();
    }

    @Override
    public void startNoticeSound(Sound sound) {
        // Only MessageArrive swaps the player for the default notification sound. Any other cue
        // replays whatever player is current, if there is one, without looping.
        if(sound == Sound.MessageArrive) {
            // A ringing ringtone takes priority, so a message that arrives during ringing stays
            // silent.
            if (isPlayingRing()) return;
            mRingtonePlayer = RingtoneManager.getRingtone(RdsContext.getContext(), Settings.System.DEFAULT_NOTIFICATION_URI);
            // The mode is forced to normal with speakerphone only when no session passes
            // isSessionActive, which leaves the routing of an ongoing call alone.
            if (NgnAVSession.getSize(NgnSoundService::isSessionActive) == 0) {
                NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_NORMAL);
                NgnDeviceUtil.getAudioManager().setSpeakerphoneOn(true);
            }
        }

        if (mRingtonePlayer != null) {
            synchronized (mRingtonePlayer) {
                mRingtonePlayer.play();
                // Ringtone.setLooping exists only from API 28, so older devices keep the player's
                // default looping.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mRingtonePlayer.setLooping(false);
                }
            }
        }
    }

    @Override
    public void startRingTone() {
        try {
            if (mRingtonePlayer == null) {
                Uri ringtonUri = null;
                ringtonUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mRingtonePlayer = RingtoneManager.getRingtone(RdsContext.getContext(), ringtonUri);
            }

            // With no cue stream recorded, any ringing player is stopped and a fresh default
            // ringtone is made, and audio goes to normal mode on the speaker. While cues are
            // playing, the existing player is reused and the audio mode is left alone.
            if(playingStreamIds.size()==0) {
                if (mRingtonePlayer != null && mRingtonePlayer.isPlaying()) {
                    mRingtonePlayer.stop();
                }
                Uri ringtonUri = null;
                ringtonUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mRingtonePlayer = RingtoneManager.getRingtone(RdsContext.getContext(), ringtonUri);
                NgnDeviceUtil.getAudioManager().setMode(AudioManager.MODE_NORMAL);
                NgnDeviceUtil.getAudioManager().setSpeakerphoneOn(true);
            }

            if (mRingtonePlayer != null) {
                synchronized (mRingtonePlayer) {
                    mRingtonePlayer.play();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mRingtonePlayer.setLooping(true);
                    }
                }
            }
        } catch (Exception e) {
            RdsContext.logger().e("播放系统铃声出现异常,ex:" + e.toString());
        }
    }


    @Override
    public void stopRingTone() {
        if (mRingtonePlayer != null) {
            synchronized (mRingtonePlayer) {
                mRingtonePlayer.stop();
            }
        }
    }

    @Override
    public boolean isPlayingRing() {
        // RingtoneManager.getRingtone can return null, so a null player counts as not playing.
        return mRingtonePlayer != null && mRingtonePlayer.isPlaying();
    }


    @Override
    public void startSound(INgnSoundService.Sound sound) {
        this.startSound(sound, 0);
    }

    @Override
    public void startSound(INgnSoundService.Sound sound, int loop) {
       if(ringFactory==null) return;
        // First use after construction or after stop(): the pools are built here, and playback
        // waits for the load callbacks instead of calling playSound now.
        if(voiceCallPool==null){
           loadSounds();
           // The samples load asynchronously, so the sound plays once both pools hold it; they
           // load in the same order and so give it the same sample id.
           final Integer soundId = voiceCallSoundIds.get(sound);
           // The counter sits in an array so the lambda can decrement it. For example,
           // voiceCallPool reports the sample (2 to 1), then alarmPool reports it (1 to 0), and
           // only then does the sound play. A cue with no sample leaves soundId null and never
           // plays.
           final int[] pools = {2};
           SoundPool.OnLoadCompleteListener playWhenLoaded = (pool, sampleId, status) -> {
               if (soundId != null && sampleId == soundId && --pools[0] == 0) this.playSound(sound, loop);
           };
           voiceCallPool.setOnLoadCompleteListener(playWhenLoaded);
           alarmPool.setOnLoadCompleteListener(playWhenLoaded);
           return;
        }
        this.playSound(sound, loop);
    }

    /**
     * Predicate for NgnAVSession.getSize; a null session counts as inactive.
     */
    private static boolean isSessionActive(NgnAVSession session) {
        return session != null && session.isActive();
    }


    @Override
    public boolean start() {

        // Preloads on a CPU task and returns true without waiting. If no factory is set yet,
        // nothing loads here, and startSound loads later.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<String>()
        {
            @Override
            public String doInBackground() throws Throwable
            {
                loadSounds();
                return null;
            }
        });
        return true;
    }

    @Override
    public boolean stop() {
        if (mRingtonePlayer != null) {
            synchronized (mRingtonePlayer) {
                if (mRingtonePlayer.isPlaying())
                    mRingtonePlayer.stop();
                mRingtonePlayer = null;
            }
        }
        // Nulling the pools after release makes the next startSound rebuild them and their
        // sample-id maps.
        if(voiceCallPool!=null) {
            voiceCallPool.release();
            voiceCallPool = null;
        }
        if(alarmPool!=null) {
            alarmPool.release();
            alarmPool = null;
        }

        return true;
    }

    @Override
    public void setRingFactory(RingFactory manager) {
       // Only stores the reference; pools that are already built are not reloaded.
       this.ringFactory = manager;
    }

}
