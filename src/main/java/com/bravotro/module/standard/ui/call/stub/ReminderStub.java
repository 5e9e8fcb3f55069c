/*
 * Fills the ringing or dialing call screen that is inflated from a view stub. On binding it sends
 * volume keys to the voice-call stream, finds the name, number, job and call-type labels and the
 * pick and hang buttons, and fills them from the current audio/video session. Incoming calls get a
 * label chosen by transfer type, meeting flag and media type, with the pick button shown. Any
 * other state shows an outgoing label and hides that button. Button taps go to the inherited
 * accept and hang-up actions.
 */
package com.bravotro.module.standard.ui.call.stub;

import android.app.Activity;
import android.content.res.Resources;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.module.standard.R;

public class ReminderStub extends AbstractCallStub implements View.OnClickListener {

    private TextView nameText;
    private TextView numberText;
    private TextView jobText;
    private TextView callTypeText;
    private ImageView pickButton;
    private ImageView hangButton;

    public ReminderStub(Activity context, ViewStub stub) {
        super(context, stub);
    }

    @Override
    protected void onBindView(long id) {
        // Hardware volume keys then change the in-call stream, not the ringer or media stream,
        // while this screen is shown.
        mContext.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        nameText = (TextView) mRootView.findViewById(R.id.tv_name);
        numberText = (TextView) mRootView.findViewById(R.id.tv_number);
        jobText= (TextView) mRootView.findViewById(R.id.tv_jop);
        //主叫还是被叫
        callTypeText = (TextView) mRootView.findViewById(R.id.tv_Call_Type);
        hangButton = (ImageView) mRootView.findViewById(R.id.iv_Hang);
        pickButton = (ImageView) mRootView.findViewById(R.id.iv_Pick);

        pickButton.setOnClickListener(this);
        hangButton.setOnClickListener(this);

        Resources res = mContext.getResources();
        NgnAVSession avSession = getAvSession();
        // With no session the method returns before any label is filled, so name and number stay
        // blank, but both buttons already have their listeners.
        if (avSession == null) {
            return;
        }
        final CallType callType = avSession.getMediaType();
        boolean isMeeting = avSession.isMeeting();

        final boolean isVideoCall = (callType == CallType.AudioVideo
                || callType == CallType.Video);

        // Transfer type 1 wins over the meeting flag. For example, an incoming meeting with Video
        // media and another transfer type shows the meeting video tip.
        if (getAvSession().getState() == NgnInviteSession.InviteState.INCOMING) {
            // transfer type 1: monitoring
            if(mTransferType == 1){
                callTypeText.setText(res
                        .getString(R.string.call_type_monitor_tip));
            }else if(isMeeting){
                callTypeText.setText(res
                        .getString(isVideoCall ? R.string.call_type_meet_video_tip
                                : R.string.call_type_meet_audio_tip));
            }else{
                callTypeText.setText(res
                        .getString(isVideoCall ? R.string.call_type_video_tip
                                : R.string.call_type_audio_tip));
            }
            pickButton.setVisibility(View.VISIBLE);
        } else {
            callTypeText.setText(res
                    .getString(R.string.string_call_outgoing));

            // A non-incoming call has nothing to accept, so only hang-up stays on screen.
            pickButton.setVisibility(View.GONE);
        }

        nameText.setText(mDisplayName);
        numberText.setText(mDisplayNumber);
        jobText.setText(getJob());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_Hang) {
            hangUpCall();
        } else if (viewId == R.id.iv_Pick) {
            acceptCall();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setDisplayInfo(NgnUserEntity entity) {
        super.setDisplayInfo(entity);

        // The labels are null until onBindView runs, and all three are set there together, so
        // checking one is enough.
        if (nameText != null) {
            nameText.setText(entity.getName());
            numberText.setText(mDisplayNumber);
            jobText.setText(getJob());
        }
    }
}
