/*
 * One page of call-history results as a serializable bean: the page number, page size, total count
 * and a list of ResultsBean records. Each record describes a single call with its create, answer
 * and hang-up times, state, talk time, caller and callee numbers and names, recording URL, call
 * type and both session ids. The class only stores values and has no logic, so any paging
 * arithmetic happens in the code that uses it.
 */
package com.bravotro.common.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通话历史数据（分页）
 */
public class NgnHistoryData implements Serializable {

    /**
     * page, pagesize and total are boxed and may be null, so unboxing them into int throws
     * NullPointerException.
     */
    private Integer page;
    private Integer pagesize;
    private Integer total;
    /**
     * setResults stores the caller's list reference, and getResults hands back that same list.
     */
    private List<ResultsBean> results;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPagesize() {
        return pagesize;
    }

    public void setPagesize(Integer pagesize) {
        this.pagesize = pagesize;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public void setResults(List<ResultsBean> results) {
        this.results = results;
    }

    /**
     * One call record; the time fields are primitive longs and default to 0 when no value is set.
     */
    public static class ResultsBean implements Serializable {

        private String id;
        /**
         * Stored as long, but the setters accept Integer, so only values within the int range can
         * be written.
         */
        private long callCreateTime;
        private long callAnswerTime;
        private long callHangupTime;
        private String callState;
        /**
         * Boxed, so a missing talk time stays null rather than 0.
         */
        private Integer talkTime;
        private String callerNumber;
        private String callerName;
        private String calleeNumber;
        private String calleeName;
        private String recordUrl;
        private String callType;
        private String callerSessionUuid;
        private String calleeSessionUuid;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getCallCreateTime() {
            return callCreateTime;
        }

        /**
         * The Integer is auto-unboxed and widened to long, so passing null throws
         * NullPointerException, and values above 2,147,483,647 cannot be passed.
         */
        public void setCallCreateTime(Integer callCreateTime) {
            this.callCreateTime = callCreateTime;
        }

        public long getCallAnswerTime() {
            return callAnswerTime;
        }

        /**
         * Same unboxing rule as setCallCreateTime: a null argument throws.
         */
        public void setCallAnswerTime(Integer callAnswerTime) {
            this.callAnswerTime = callAnswerTime;
        }

        public long getCallHangupTime() {
            return callHangupTime;
        }

        /**
         * Same rule again: a null argument throws, and the value must fit an int.
         */
        public void setCallHangupTime(Integer callHangupTime) {
            this.callHangupTime = callHangupTime;
        }

        public String getCallState() {
            return callState;
        }

        public void setCallState(String callState) {
            this.callState = callState;
        }

        public Integer getTalkTime() {
            return talkTime;
        }

        public void setTalkTime(Integer talkTime) {
            this.talkTime = talkTime;
        }

        public String getCallerNumber() {
            return callerNumber;
        }

        public void setCallerNumber(String callerNumber) {
            this.callerNumber = callerNumber;
        }

        public String getCallerName() {
            return callerName;
        }

        public void setCallerName(String callerName) {
            this.callerName = callerName;
        }

        public String getCalleeNumber() {
            return calleeNumber;
        }

        public void setCalleeNumber(String calleeNumber) {
            this.calleeNumber = calleeNumber;
        }

        public String getCalleeName() {
            return calleeName;
        }

        public void setCalleeName(String calleeName) {
            this.calleeName = calleeName;
        }

        public String getRecordUrl() {
            return recordUrl;
        }

        public void setRecordUrl(String recordUrl) {
            this.recordUrl = recordUrl;
        }

        public String getCallType() {
            return callType;
        }

        public void setCallType(String callType) {
            this.callType = callType;
        }

        public String getCallerSessionUuid() {
            return callerSessionUuid;
        }

        public void setCallerSessionUuid(String callerSessionUuid) {
            this.callerSessionUuid = callerSessionUuid;
        }

        public String getCalleeSessionUuid() {
            return calleeSessionUuid;
        }

        public void setCalleeSessionUuid(String calleeSessionUuid) {
            this.calleeSessionUuid = calleeSessionUuid;
        }
    }
}
