/*
 * Keeps an observable list of users and notifies observers after each change. Single adds and
 * updates report the changed position; bulk adds, removals and clear report -1. Lookups by account
 * go through AccountFilter, and positions then come from indexOf, which matches by user id. The
 * filter methods sort any given list by extension status 0 (online) and the channel flag into
 * reused result lists.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnObservableObject;
import com.bravotro.common.core.utils.NgnPredicate;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NgnUserList extends NgnObservableObject {

    /**
     * Copy-on-write lists iterate over a snapshot, so readers can iterate while another thread
     * adds without ConcurrentModificationException; each write copies the backing array.
     */
    private List<NgnUserEntity> list = new CopyOnWriteArrayList<>();
    /**
     * These buffers are shared by the filter methods: each call clears and refills its buffer and
     * returns that same instance, so a list returned earlier changes on the next call.
     */
    private List<NgnUserEntity> onlineList = new CopyOnWriteArrayList<>();
    private List<NgnUserEntity> offList = new CopyOnWriteArrayList<>();

    //对讲频道
    private List<NgnUserEntity> channelInList = new CopyOnWriteArrayList<>();
    private List<NgnUserEntity> channelOutList = new CopyOnWriteArrayList<>();

    public NgnUserList() {
    }

    public void add(NgnUserEntity entity) {
        // The reported index is where the new user lands, which is the old size; for example,
        // adding to a list of 3 notifies with 3.
        int index = list.size();
        list.add(index, entity);
        notifyDataSetChange(index);
    }

    public void add(Collection<NgnUserEntity> entities) {
        int start = list.size();
        list.addAll(start, entities);
        notifyDataSetChange(-1);
    }

    public void clear() {
        // list is assigned once at construction and never reassigned.
        if (list != null) {
            list.clear();
        }
        notifyDataSetChange(-1);
    }

    public List<NgnUserEntity> getChannleInList(List<NgnUserEntity> list) {
        channelInList.clear();
        for (NgnUserEntity entity : list) {
            if (entity.getNow_extension_status() == 0 && entity.getChannel_online()) { //在线在频道的用户
                channelInList.add(entity);
            }
        }
        return channelInList;
    }

    public List<NgnUserEntity> getChannleOutList(List<NgnUserEntity> list) {
        channelOutList.clear();
        for (NgnUserEntity entity : list) {
            if (entity.getNow_extension_status() == 0 && !entity.getChannel_online()) { //在线但不在频道的用户
                channelOutList.add(entity);
            }
        }
        return channelOutList;
    }

    /**
     * This returns the live list; changes made through it send no notification.
     */
    public List<NgnUserEntity> getList() {
        return list;
    }

    public List<NgnUserEntity> getOffList(List<NgnUserEntity> list) {
        offList.clear();
        for (NgnUserEntity entity : list) {
            if (entity.getNow_extension_status() != 0) { //离线
                offList.add(entity);
            }
        }
        return offList;
    }

    public List<NgnUserEntity> getOnlineList(List<NgnUserEntity> list) {
        onlineList.clear();
        for (NgnUserEntity entity : list) {
            if (entity.getNow_extension_status() == 0) { //在线
                onlineList.add(entity);
            }
        }
        return onlineList;
    }

    public NgnUserEntity getUser(int index) {
        return list.get(index);
    }

    public NgnUserEntity getUser(String account) {
        return NgnListUtils.getFirstOrDefault(list, new AccountFilter(account));
    }

    public void notifyDataSetChange(int index) {
        super.setChangedAndNotifyObservers(index);
    }

    public void removeAll(Collection<NgnUserEntity> entities) {
        list.removeAll(entities);
        notifyDataSetChange(-1);
    }

    public void updateUserOnlineState(String account, boolean online) {
        int index = userIndex(account);
        if (index >= 0) {
            NgnUserEntity entity = getUser(index);
            entity.setChannel_online(online);
            notifyDataSetChange(index);
        }
    }

    /**
     * indexOf matches by id, so if an earlier user shares the id of the account match, that
     * earlier position is returned instead; the result is -1 when no user has the account.
     */
    public int userIndex(String account) {
        NgnUserEntity entity = getUser(account);
        if (entity != null) {
            return list.indexOf(entity);
        }
        return -1;
    }

    public static class AccountFilter implements NgnPredicate<NgnUserEntity> {
        private String account;

        public AccountFilter(String account) {
            this.account = account;
        }

        @Override
        public boolean apply(NgnUserEntity type) {
            // A null or empty account never matches, so a lookup with one finds no user.
            return !NgnStringUtils.isNullOrEmpty(account) && NgnStringUtils.equals(type.getAccount(), account, true);
        }
    }
}
