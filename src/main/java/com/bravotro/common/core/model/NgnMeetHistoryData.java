/*
 * Holds one page of meeting history: the page number, page size, a total and the list of
 * MeetHistory records. Fields start as null or false, and nothing here checks that the size of the
 * results list matches the page size. MeetHistory is a static nested class, so it can be created
 * on its own without an enclosing NgnMeetHistoryData.
 */
package com.bravotro.common.core.model;

import java.util.List;

public class NgnMeetHistoryData {

    /**
     * These are boxed Integers. Each is null until set, and unboxing a null one throws
     * NullPointerException.
     */
    private Integer page;
    private Integer pagesize;
    private Integer total;
    private List<MeetHistory> results;

    public Integer getPage() {
        return page;
    }

    public Integer getPagesize() {
        return pagesize;
    }

    public List<MeetHistory> getResults() {
        return results;
    }

    public Integer getTotal() {
        return total;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPagesize(Integer pagesize) {
        this.pagesize = pagesize;
    }

    public void setResults(List<MeetHistory> results) {
        this.results = results;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    /**
     * Unlike NgnMeetEntity, this keeps type, starttime and endtime as Strings and carries an id as
     * well as a uuid. No conversion between the two forms happens here.
     */
    public static final class MeetHistory {
        private String id;
        private String meetname;
        private String meetnum;
        private String uuid;
        private String type;
        private boolean video;
        private String url;
        private String starttime;
        private String endtime;
        /**
         * members is stored and returned as given. It may therefore be null, and changes made
         * through getMembers alter this record.
         */
        private List<NgnUserEntity> members;

        public String getEndtime() {
            return endtime;
        }

        public String getId() {
            return id;
        }

        public String getMeetname() {
            return meetname;
        }

        public String getMeetnum() {
            return meetnum;
        }

        public List<NgnUserEntity> getMembers() {
            return members;
        }

        public String getStarttime() {
            return starttime;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isVideo() {
            return video;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMeetname(String meetname) {
            this.meetname = meetname;
        }

        public void setMeetnum(String meetnum) {
            this.meetnum = meetnum;
        }

        public void setMembers(List<NgnUserEntity> members) {
            this.members = members;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }
    }

}
