/*
 * Holds a snapshot of counts and flags grouped into eight beans: a code string, three beans with
 * total, used and unused counts, three beans with a single total, and a license range and status
 * pair. The outer object only stores references to the beans. Each bean can be reached through its
 * public field or through its getter and setter, and both touch the same storage. The beans are
 * non-static inner classes, so each one is bound to an enclosing NgnInfoData, and code outside
 * this class has to create one with an expression such as info.new HaInfoBean(). No method here
 * computes or checks a value, and every field starts null until it is set.
 */
package com.bravotro.common.core.model;

public class NgnInfoData {

    /**
     * These fields are public and also have accessors, so writing info.haInfo = x and calling
     * setHaInfo(x) have the same effect. Any of these fields may be null.
     */
    public CodeInfoBean codeInfo;
    public DispatchUserInfoBean dispatchUserInfo;
    public DispatcherInfoBean dispatcherInfo;
    public ExtensionInfoBean extensionInfo;
    public HaInfoBean haInfo;
    public ImInfoBean imInfo;
    public LicenseInfoBean licenseInfo;
    public VideoMeetInfoBean videoMeetInfo;

    public CodeInfoBean getCodeInfo() {
        return codeInfo;
    }

    public DispatchUserInfoBean getDispatchUserInfo() {
        return dispatchUserInfo;
    }

    public DispatcherInfoBean getDispatcherInfo() {
        return dispatcherInfo;
    }

    public ExtensionInfoBean getExtensionInfo() {
        return extensionInfo;
    }

    public HaInfoBean getHaInfo() {
        return haInfo;
    }

    public ImInfoBean getImInfo() {
        return imInfo;
    }

    public LicenseInfoBean getLicenseInfo() {
        return licenseInfo;
    }

    public VideoMeetInfoBean getVideoMeetInfo() {
        return videoMeetInfo;
    }

    public void setCodeInfo(CodeInfoBean codeInfo) {
        this.codeInfo = codeInfo;
    }

    public void setDispatchUserInfo(DispatchUserInfoBean dispatchUserInfo) {
        this.dispatchUserInfo = dispatchUserInfo;
    }

    public void setDispatcherInfo(DispatcherInfoBean dispatcherInfo) {
        this.dispatcherInfo = dispatcherInfo;
    }

    public void setExtensionInfo(ExtensionInfoBean extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public void setHaInfo(HaInfoBean haInfo) {
        this.haInfo = haInfo;
    }

    public void setImInfo(ImInfoBean imInfo) {
        this.imInfo = imInfo;
    }

    public void setLicenseInfo(LicenseInfoBean licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void setVideoMeetInfo(VideoMeetInfoBean videoMeetInfo) {
        this.videoMeetInfo = videoMeetInfo;
    }

    /**
     * An instance keeps a hidden reference to the NgnInfoData it was created from. That reference
     * stays the same even if setCodeInfo later stores the bean in a different NgnInfoData.
     */
    public class CodeInfoBean {

        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    public class DispatchUserInfoBean {

        /**
         * The three counts are stored independently, and nothing here derives notUsedValue from
         * allValue minus usedValue. A caller that sets allValue to 10 and usedValue to 4 must also
         * set notUsedValue to 6 itself.
         */
        private Integer allValue;
        private Integer usedValue;
        private Integer notUsedValue;

        /**
         * These values are boxed Integers that stay null until set. Unboxing a getter result into
         * an int before its setter has run throws NullPointerException.
         */
        public Integer getAllValue() {
            return allValue;
        }

        public Integer getNotUsedValue() {
            return notUsedValue;
        }

        public Integer getUsedValue() {
            return usedValue;
        }

        public void setAllValue(Integer allValue) {
            this.allValue = allValue;
        }

        public void setNotUsedValue(Integer notUsedValue) {
            this.notUsedValue = notUsedValue;
        }

        public void setUsedValue(Integer usedValue) {
            this.usedValue = usedValue;
        }
    }

    /**
     * This has the same shape as DispatchUserInfoBean and keeps its own separate total, used and
     * unused counts.
     */
    public class DispatcherInfoBean {

        private Integer allValue;
        private Integer usedValue;
        private Integer notUsedValue;

        public Integer getAllValue() {
            return allValue;
        }

        public Integer getNotUsedValue() {
            return notUsedValue;
        }

        public Integer getUsedValue() {
            return usedValue;
        }

        public void setAllValue(Integer allValue) {
            this.allValue = allValue;
        }

        public void setNotUsedValue(Integer notUsedValue) {
            this.notUsedValue = notUsedValue;
        }

        public void setUsedValue(Integer usedValue) {
            this.usedValue = usedValue;
        }
    }

    public class ExtensionInfoBean {

        private Integer allValue;
        private Integer usedValue;
        private Integer notUsedValue;

        public Integer getAllValue() {
            return allValue;
        }

        public Integer getNotUsedValue() {
            return notUsedValue;
        }

        public Integer getUsedValue() {
            return usedValue;
        }

        public void setAllValue(Integer allValue) {
            this.allValue = allValue;
        }

        public void setNotUsedValue(Integer notUsedValue) {
            this.notUsedValue = notUsedValue;
        }

        public void setUsedValue(Integer usedValue) {
            this.usedValue = usedValue;
        }
    }

    /**
     * Unlike the three counter beans above, this carries only a total, with no used or unused
     * split; ImInfoBean and VideoMeetInfoBean follow the same pattern.
     */
    public class HaInfoBean {

        private Integer allValue;

        public Integer getAllValue() {
            return allValue;
        }

        public void setAllValue(Integer allValue) {
            this.allValue = allValue;
        }
    }

    public class ImInfoBean {

        private Integer allValue;

        public Integer getAllValue() {
            return allValue;
        }

        public void setAllValue(Integer allValue) {
            this.allValue = allValue;
        }
    }

    /**
     * Both range and status are free-form Strings, and nothing here parses or validates them.
     */
    public class LicenseInfoBean {

        private String range;
        private String status;

        public String getRange() {
            return range;
        }

        public String getStatus() {
            return status;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public class VideoMeetInfoBean {

        private Integer allValue;

        public Integer getAllValue() {
            return allValue;
        }

        public void setAllValue(Integer allValue) {
            this.allValue = allValue;
        }
    }
}
