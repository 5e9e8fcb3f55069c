/*
 * Seven call-state callbacks: in progress, incoming, ringing, early media, connected,
 * onTerminateWait and terminated. Each receives the same three arguments, the Intent, the CallType
 * and the NgnInviteEventArgs, so a single handler can branch on CallType.
 */
package com.bravotro.common.core.integration.interf;

import android.content.Intent;

import com.bravotro.common.core.events.NgnInviteEventArgs;
import com.bravotro.common.core.media.CallType;

public interface InviteEventListener extends IKeep {

    void onCallInProgress(Intent intent, CallType callType, NgnInviteEventArgs args);

    void onInComing(Intent intent, CallType callType, NgnInviteEventArgs args);

    void onTerminated(Intent intent, CallType callType, NgnInviteEventArgs args);

    void onRinging(Intent intent, CallType callType, NgnInviteEventArgs args);

    void onConnected(Intent intent, CallType callType, NgnInviteEventArgs args);

    void onEarlyMedia(Intent intent, CallType callType, NgnInviteEventArgs args);

    void onTerminateWait(Intent intent, CallType callType, NgnInviteEventArgs args);

}
