/*
 * Callbacks for channel events: joining, leaving, hang-up, creation, deletion, release, member
 * changes and fetched channel info. Most events carry a response object from the resp package.
 * Release and get carry an NgnChannelInfo, and channelCreate carries nothing.
 */
package com.bravotro.common.core.integration.interf;

import com.bravotro.common.core.integration.resp.ChannelAddUser;
import com.bravotro.common.core.integration.resp.ChannelDel;
import com.bravotro.common.core.integration.resp.ChannelDelUser;
import com.bravotro.common.core.integration.resp.ChannelOut;
import com.bravotro.common.core.integration.resp.Channelin;
import com.bravotro.common.core.integration.resp.SingleValueHolder;
import com.bravotro.common.core.model.NgnChannelInfo;

public interface IChannelListener extends IKeep {

    void channelOut(ChannelOut channelOut);

    /**
     * Receives the same ChannelOut type as channelOut, so both leave paths can share their
     * handling.
     */
    void channelOverOut(ChannelOut channelOut);

    void channelIn(Channelin channelIn);

    void channelHangUp(SingleValueHolder holder);

    void channelCreate();

    void channelDelete(ChannelDel channelDel);

    void channelRelease(NgnChannelInfo channelInfo);

    void channelAddUser(ChannelAddUser addUser);

    void channelDeleteUser(ChannelDelUser deleteUser);

    void channelGet(NgnChannelInfo channelInfo);
}
