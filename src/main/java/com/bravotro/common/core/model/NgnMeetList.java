/*
 * Keeps the meetings in a CopyOnWriteArrayList and caches the last one looked up by number in
 * currentMeet. Lookups by number go through getMeet(String), which either reuses the cache or
 * searches the list and overwrites the cache with the result. meetIndex and removeMeet both go
 * through that method. Only removeMeet notifies observers, passing the removed position; addMeet
 * and clear change the list without notifying.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnObservableObject;
import com.bravotro.common.core.utils.NgnPredicate;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NgnMeetList extends NgnObservableObject {
    private List<NgnMeetEntity> meets = new CopyOnWriteArrayList<NgnMeetEntity>();
    private NgnMeetEntity currentMeet;

    /**
     * Appends every given entity without checking for duplicates. A null collection makes addAll
     * throw NullPointerException.
     */
    public void addMeet(Collection<NgnMeetEntity> entities){
        if(meets==null){
            meets = new CopyOnWriteArrayList<NgnMeetEntity>();
        }
        meets.addAll(entities);
    }

    public void clear() {
        if (meets != null) {
            meets.clear();
            currentMeet = null;
        }
    }
    public List<NgnMeetEntity> getList() {
        return meets;
    }

    /**
     * A position outside 0 to size minus 1 throws IndexOutOfBoundsException from the list.
     */
    public NgnMeetEntity getMeet(int position) {
        return meets != null ? meets.get(position) : null;
    }

    /**
     * NgnMeetEntity does not override equals, so contains and indexOf match by reference. The
     * result is the passed object itself when it is in the list, and null otherwise.
     */
    public NgnMeetEntity getMeet(NgnMeetEntity user) {
        final boolean ret = meets.contains(user);
        return ret ? meets.get(meets.indexOf(user)) : null;
    }

    /**
     * The cache is reused only for a non-temporary current meeting whose number equals meetNumber;
     * a temporary current meeting is searched for again on every call. Example: with meetings 100
     * and 200, getMeet("200") searches and caches 200, a second call returns it directly, and
     * getMeet("300") searches again and replaces the cache with whatever that search returns.
     */
    public NgnMeetEntity getMeet(String meetNumber) {
        if (currentMeet != null && !currentMeet.isTemp() && NgnStringUtils.equals(currentMeet.getMeetnum(), meetNumber)) {
            return currentMeet;
        }
        currentMeet = NgnListUtils.getFirstOrDefault(meets, new CurrentMeetFilter(meetNumber));
        return currentMeet;
    }

    public int meetIndex(String meetNumber) {
        final NgnMeetEntity ngnMeetEntity = getMeet(meetNumber);
        int ret = -1;
        if (ngnMeetEntity != null)
            ret = meets.indexOf(ngnMeetEntity);
        return ret;
    }

    /**
     * Sends the position to observers as the notification argument.
     */
    public void notifyDataSetChange(int position) {
        super.setChangedAndNotifyObservers(position);
    }

    /**
     * The index is taken before the removal and sent to observers after it. Observers therefore
     * receive the position the meeting used to occupy, which now holds the next entry if there is
     * one. The cache is also cleared, so the next lookup by number searches the list again.
     */
    public void removeMeet(String meetNumber) {
        int index = meetIndex(meetNumber);
        if (index >= 0) {
            meets.remove(index);
            currentMeet = null;
            notifyDataSetChange(index);
        }
    }

    public static class CurrentMeetFilter implements NgnPredicate<NgnMeetEntity> {

        private String meetNumber;

        public CurrentMeetFilter(String meetNumber) {
            this.meetNumber = meetNumber;
        }

        @Override
        public boolean apply(NgnMeetEntity meetEntity) {
            // A null or empty number matches no meeting.
            return !NgnStringUtils.isNullOrEmpty(meetNumber) && NgnStringUtils.equals(meetEntity.getMeetnum(), meetNumber, true);
        }
    }
}
