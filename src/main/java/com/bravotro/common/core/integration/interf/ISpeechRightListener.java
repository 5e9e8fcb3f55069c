/*
 * Paired callbacks for getting and releasing speech right, each passing the NgnAVSession and the
 * NgnUserEntity involved.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.sip.NgnAVSession;

public interface ISpeechRightListener extends IKeep {

    void getSpeechRight(NgnAVSession session, NgnUserEntity entity);

    void releaseSpeechRight(NgnAVSession session, NgnUserEntity entity);
}
