/*
 * Observable list of NgnChannelInfo backed by a CopyOnWriteArrayList, plus a one-entry cache,
 * currentChannel, that holds the result of the last id lookup. Lookups by id go through
 * getChannel(String), which checks the cache first and otherwise scans with CurrentChannelFilter.
 * Removing and updating are synchronized, look the entry up by id, and notify observers with the
 * affected index. Removing and clearing also reset the cache.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnObservableObject;
import com.bravotro.common.core.utils.NgnPredicate;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 封装通道列表
 */
public class NgnChannelList extends NgnObservableObject {

    /** 最近一次按id查到的群 */
    private NgnChannelInfo currentChannel;
    private List<NgnChannelInfo> channels;

    public NgnChannelList() {
        super();
        this.channels = new CopyOnWriteArrayList<NgnChannelInfo>();

    }

    /**
     * Appends without checking for existing ids and without notifying observers, so the same
     * channel can appear twice.
     */
    public synchronized void addChannel(Collection<NgnChannelInfo> data) {
        channels.addAll(data);
    }

    /**
     * First resolves the id through the cache or the filter, then indexOf finds the first entry
     * with an equal channel_id. It returns -1 for an empty or unknown id.
     */
    public int channelIndex(String id) {
        NgnChannelInfo channel = getChannel(id);

        if (channel != null) {
            return channels.indexOf(channel);
        }
        return -1;// error
    }

    public synchronized void clear() {
        if (channels != null) {
            channels.clear();
        }
        currentChannel = null;
    }

    /**
     * Out-of-range positions throw IndexOutOfBoundsException from the list rather than returning
     * null.
     */
    public NgnChannelInfo getChannel(int postion) {
        if (channels != null) {
            return channels.get(postion);
        } else {
            return null;
        }
    }

    /**
     * Matching uses NgnChannelInfo.equals, so it compares by id. It returns the entry stored in
     * the list, not the argument, or null if no entry matches.
     */
    public NgnChannelInfo getChannel(NgnChannelInfo channelInfo) {
        NgnChannelInfo channel = null;
        if (channels.contains(channelInfo)) {
            int index = channels.indexOf(channelInfo);
            return channels.get(index);
        }
        return channel;// error
    }

    public NgnChannelInfo getChannel(String id) {
        if (NgnStringUtils.isNullOrEmpty(id)) {
            return null;
        }

        // Cache hit: a repeated lookup of the same id skips the scan.
        if (currentChannel != null && NgnStringUtils.equals(currentChannel.getChannel_id(), id)) {
            return currentChannel;
        } else {
            final NgnPredicate<NgnChannelInfo> predicate = new CurrentChannelFilter(id);

            // On a miss, the cache is overwritten with whatever the scan returns, which replaces
            // the previously cached channel.
            currentChannel = (NgnChannelInfo) NgnListUtils.getFirstOrDefault(channels, predicate);
            return currentChannel;
        }
    }

    public List<NgnChannelInfo> getList() {
        return channels;
    }

    public void notifyDataSetChange(int position) {
        super.setChangedAndNotifyObservers(position);
    }

    public synchronized void removeChannel(String id) {
        int index = channelIndex(id);
        if (index >= 0) {
            channels.remove(index);
            // The cache is cleared so that the removed channel cannot be returned by a later id
            // lookup.
            currentChannel = null;
            // Observers get the index the entry had before removal. For example, removing "B" from
            // [A, B, C] notifies with 1.
            notifyDataSetChange(index);
        }
    }

    /**
     * 更新组成员数量
     * 
     * @param id
     * @param userCount
     */
    public synchronized void updateChannelUserNumber(String id, int userCount) {
        // Changes the shared NgnChannelInfo in place, so the cached currentChannel, if it is the
        // same object, reflects the new count.
        int cIndex = channelIndex(id);
        if (cIndex >= 0) {
            NgnChannelInfo tmep = getChannel(cIndex);
            tmep.setIn_user_num(userCount);
            notifyDataSetChange(cIndex);
        }
    }

    /**
     * 修改群组类型
     * 
     * @param id
     * @param groupType
     */
    public synchronized void updateChannelType(String id, int groupType) {
        int cIndex = channelIndex(id);
        if (cIndex >= 0) {
            NgnChannelInfo tmep = getChannel(cIndex);
            tmep.setGroupType(groupType);
            notifyDataSetChange(cIndex);
        }
    }

    public static class CurrentChannelFilter implements NgnPredicate<NgnChannelInfo> {
        private String channelId;

        public CurrentChannelFilter(String channelId) {
            this.channelId = channelId;
        }

        @Override
        public boolean apply(NgnChannelInfo cl) {
            return !NgnStringUtils.isNullOrEmpty(channelId) && NgnStringUtils.equals(cl.getChannel_id(), channelId, true);
        }
    }

}
