/*
 * Builds the JSON text for command messages by appending string pieces to a StringBuffer, one
 * static method per message shape, with no shared state between calls. Every method starts with a
 * "cmd" and a "msgid" key. Most then open a "data" object holding that message's fields. Values
 * are written between double quotes even when they are numbers or booleans, so readers get strings
 * such as "12.5" or "true". Only the chat message passes text through escapeJson; every other
 * value is concatenated as it stands, and a null argument appears as the text null.
 */
package com.bravotro.common.core.netty;

import com.alibaba.fastjson.JSON;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.util.List;

public class JsonMessageBuilder {
    /**
     * Writes a data object whose only key, channel_type, holds an empty string; no caller value
     * reaches it.
     */
    public static String toChannelTypeJson(String cmd, String msgId) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"channel_type\":\"" + "" + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();

    }


    /**
     * String.valueOf turns a null argument into the four characters null, so a missing name comes
     * out as null rather than failing. For a value such as a"b, fastjson returns "a\"b" with its
     * quotes. The substring then drops the first and last character, leaving a\"b to sit between
     * the builder's own quotes.
     */
    private static String escapeJson(Object value) {
        // fastjson quotes and escapes the text; its quotes are dropped, as the builder writes its own.
        String quoted = JSON.toJSONString(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The fields are written in a fixed order, and each one ends with a comma except content,
     * which closes the data object. Only sender_name, receiver_name and content go through
     * escapeJson. Every other getter result is concatenated directly, and a null value becomes the
     * text null.
     */
    public static String toChatMessageJson(String cmd, String msgId, NgnChatMessage ngnChatMessage) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"sender\":\"" + ngnChatMessage.getSender() + "\",");
        sBuffer.append("	\"sender_name\":\"" + escapeJson(ngnChatMessage.getSender_name()) + "\",");
        sBuffer.append("	\"sender_headimg\":\"" + ngnChatMessage.getSender_headimg() + "\",");
        sBuffer.append("	\"receiver\":\"" + ngnChatMessage.getReceiver() + "\",");
        sBuffer.append("	\"receiver_name\":\"" + escapeJson(ngnChatMessage.getReceiver_name()) + "\",");
        sBuffer.append("	\"receiver_headimg\":\"" + ngnChatMessage.getReceiver_headimg() + "\",");
        sBuffer.append("	\"content_type\":\"" + ngnChatMessage.getContent_type() + "\",");
        sBuffer.append("	\"is_group\":\"" + ngnChatMessage.getIs_group() + "\",");
        // The nested isTarget object is written only when present. Its closing brace carries a
        // trailing comma because duration always follows it.
        if (ngnChatMessage.getIsTarget() != null) {
            sBuffer.append("	\"isTarget\":{");
            sBuffer.append("	\"name\":\"" + ngnChatMessage.getIsTarget().getName() + "\",");
            sBuffer.append("	\"rtmpUrl\":\"" + ngnChatMessage.getIsTarget().getRtmpUrl() + "\",");
            sBuffer.append("	\"webRtcUrl\":\"" + ngnChatMessage.getIsTarget().getWebRtcUrl() + "\"");
            sBuffer.append("	},");
        }
        sBuffer.append("	\"duration\":\"" + ngnChatMessage.getDuration() + "\",");
        sBuffer.append("	\"content\":\"" + escapeJson(ngnChatMessage.getContent()) + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * Latitude and longitude are Objects, so their toString text is quoted as is. Primitive
     * numbers use Java's default text, so a battery of 80f is written as "80.0".
     */
    public static String toDeviceStatusJson(String cmd, String msgId, Object ngnLatitude, Object ngnLongitude, float ngnBattery, double ngnHeight, long createTime, long lastActiveTime, float ngnSpeed, boolean ngnChannelOnline, String ngnEquipment) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"lat\":\"" + ngnLatitude + "\",");
        sBuffer.append("	\"lng\":\"" + ngnLongitude + "\",");
        sBuffer.append("	\"battery\":\"" + ngnBattery + "\",");
        sBuffer.append("	\"createtime\":\"" + createTime + "\",");
        // A lastActiveTime of 0 leaves the key out entirely. The entry keeps its trailing comma,
        // which is safe to do because id is always written after it.
        if (lastActiveTime != 0) {
            sBuffer.append("	\"lastactivetime\":\"" + lastActiveTime + "\",");
        }
        // Both 0.0 and -0.0 compare equal to 0, so either one omits height. Any other value,
        // including NaN, is written.
        if (ngnHeight != 0) {
            sBuffer.append("	\"height\":\"" + ngnHeight + "\",");
        }
        sBuffer.append("	\"id\":\"" + ngnEquipment + "\",");
        sBuffer.append("	\"channel_online\":\"" + ngnChannelOnline + "\",");
        sBuffer.append("	\"speed\":\"" + ngnSpeed + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();
    }


    public static String toGroupIdJson(String cmd, String msgId, String groupId) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        // group_id is the only data field, so it carries no trailing comma.
        sBuffer.append("	\"group_id\":\"" + groupId + "\"");
        sBuffer.append("}");
        sBuffer.append("}");
        return sBuffer.toString();
    }

    /**
     * The sessionId argument is written under the key receiverId, and the count under number.
     */
    public static String toSessionInfoJson(String cmd, String msgId, String sessionId, int isGroup, String time, int count) {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"receiverId\":\"" + sessionId + "\",");
        sBuffer.append("	\"isGroup\":\"" + isGroup + "\",");
        sBuffer.append("	\"latestTime\":\"" + time + "\",");
        sBuffer.append("	\"number\":\"" + count + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();
    }

    /**
     * Account and password are written as given, without escaping.
     */
    public static String toLoginJson(String cmd, String msgId, String strAccountNumber, String strPassword) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"account\":\"" + strAccountNumber + "\",");
        sBuffer.append("	\"password\":\"" + strPassword + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();


    }

    /**
     * The timestamp is written as its decimal long text under latestTime, inside quotes.
     */
    public static String toMessageStatusJson(String cmd, String msgId, String ngnSenderId, String ngnReceiverId, int ngnIsGroup, long timestamp, int ngnMessageNumber) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"senderId\":\"" + ngnSenderId + "\",");
        sBuffer.append("	\"receiverId\":\"" + ngnReceiverId + "\",");
        sBuffer.append("	\"isGroup\":\"" + ngnIsGroup + "\",");
        sBuffer.append("	\"latestTime\":\"" + timestamp + "\",");
        sBuffer.append("	\"number\":\"" + ngnMessageNumber + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();
    }

    /**
     * versionCode is an int but is written quoted under the lowercase key versioncode.
     */
    public static String toProductInfoJson(String cmd, String msgId, String productCode, String equipment, String os, int versionCode, String projectCode) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"productCode\":\"" + productCode + "\",");
        sBuffer.append("	\"equipment\":\"" + equipment + "\",");
        sBuffer.append("	\"os\":\"" + os + "\",");
        sBuffer.append("	\"versioncode\":\"" + versionCode + "\",");
        sBuffer.append("	\"projectCode\":\"" + projectCode + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * users is a single string value, not a JSON array. For ids a and b it reads
     * "users":"['a','b']", and an empty list gives "users":"[]". A null list throws
     * NullPointerException at size().
     */
    public static String toGroupCreateJson(String cmd, String msgId, String groupName, List<String> selectedList) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");


        sBuffer.append("\"users\":\"[");
        // no comma after the last user id
        for (int i = 0; i < selectedList.size(); i++) {
            String strId = selectedList.get(i);
            sBuffer.append(
                    (i == (selectedList.size() - 1)) ? ("'" + strId + "'") : ("'" + strId + "',")
            );
        }
        // The closing bracket and quote carry a comma because group_name always follows.
        sBuffer.append("]\",");

        sBuffer.append("	\"group_name\":\"" + groupName + "\"");

        sBuffer.append("}");
        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * The users string is built the same way as in toGroupCreateJson, followed by group_name and
     * then group_id.
     */
    public static String toGroupUpdateJson(String cmd, String msgId, List<String> selectedList, String groupId, String groupName) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");

        sBuffer.append("\"users\":\"[");
        // no comma after the last user id
        for (int i = 0; i < selectedList.size(); i++) {
            String strId = selectedList.get(i);
            sBuffer.append(
                    (i == (selectedList.size() - 1)) ? ("'" + strId + "'") : ("'" + strId + "',")
            );
        }
        sBuffer.append("]\",");
        sBuffer.append("	\"group_name\":\"" + groupName + "\",");
        sBuffer.append("	\"group_id\":\"" + groupId + "\"");

        sBuffer.append("}");
        sBuffer.append("}");
        return sBuffer.toString();

    }


    /**
     * Produces only the envelope, with no data object.
     */
    public static String toCmdOnlyJson(String cmd, String msgId) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\"");

        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * channel_type is always an empty string here, followed by the caller's channel_id.
     */
    public static String toChannelJson(String cmd, String msgId, String channelId) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"channel_type\":\"" + "" + "\"");
        sBuffer.append(",");

        sBuffer.append("	\"channel_id\":\"" + channelId + "\"");
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * Both fields are optional. With password p and an empty name, data holds only "passwd":"p".
     * With an empty password and name n, data holds only "name":"n". With both empty, data is an
     * empty object.
     */
    public static String toCredentialsJson(String cmd, String msgId, String strPassword, String strName) {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append(
                NgnStringUtils.isNullOrEmpty(strPassword) ? ""
                        :
                        ("	\"passwd\":\"" + strPassword + "\"")
        );


        // separator only when both fields are present
        sBuffer.append(NgnStringUtils.isNullOrEmpty(strPassword) ? ""
                : NgnStringUtils.isNullOrEmpty(strName) ? "" : ",");
        // isNullOrEmpty on the name alone decides this entry, independent of the password.
        sBuffer.append(
                NgnStringUtils.isNullOrEmpty(strName) ? ""
                        :
                        ("	\"name\":\"" + strName + "\"")
        );

        sBuffer.append("	}");
        sBuffer.append("}");

        return sBuffer.toString();

    }

    /**
     * pid is dropped only when it is null; an empty string is still written as "pid":"". Its entry
     * ends with a comma because the fixed cascade value of "1" always follows.
     */
    public static String toPidCascadeJson(String cmd, String msgId, String pid) {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append(
                (pid == null ? "" : ("	\"pid\":\"" + pid + "\","))
        );
        sBuffer.append("	\"cascade\":\"1\"");

        sBuffer.append("	}");
        sBuffer.append("}");

        return sBuffer.toString();

    }

    /**
     * type sits at the top level beside cmd and msgid, not inside data. A null orgId leaves data
     * as an empty object.
     */
    public static String toOrgJson(String cmd, String msgId, String type, String orgId) {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"type\":\"" + type + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append(
                (orgId == null ? "" : ("	\"orgid\":\"" + orgId + "\""))
        );

        sBuffer.append("	}");
        sBuffer.append("}");

        return sBuffer.toString();

    }

    /**
     * A null channelId yields an empty data object. An empty string is still written as a key.
     */
    public static String toChannelIdJson(String cmd, String msgId, String channelId) {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append(
                (channelId == null ? "" : ("	\"channel_id\":\"" + channelId + "\""))
        );

        sBuffer.append("	}");
        sBuffer.append("}");


        return sBuffer.toString();

    }


    /**
     * group_name is written before group_id, the reverse of the argument order.
     */
    public static String toGroupNameIdJson(String cmd, String msgId, String ngnGroupId, String ngnGroupName) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append("	\"group_name\":\"" + ngnGroupName + "\",");
        sBuffer.append("	\"group_id\":\"" + ngnGroupId + "\"");
        sBuffer.append("}");
        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * Builds the same text as toChannelIdJson for the same arguments.
     */
    public static String toChannelRefJson(String cmd, String msgId, String channelId) {
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append("	\"data\":{");
        sBuffer.append(
                channelId == null ? "" : ("	\"channel_id\":\"" + channelId + "\"")
        );
        sBuffer.append("	}");
        sBuffer.append("}");
        return sBuffer.toString();

    }

    /**
     * Has no data object: keyword and orgid are top-level keys. keyword is left out when null or
     * empty, and its entry ends with a comma because orgid always follows.
     */
    public static String toSearchJson(String cmd, String msgId, String orgId, String keyword) {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("{");
        sBuffer.append("	\"cmd\":\"" + cmd + "\",");
        sBuffer.append("	\"msgid\":\"" + msgId + "\",");
        sBuffer.append(NgnStringUtils.isNullOrEmpty(keyword) ? "" : ("	\"keyword\":\"" + keyword + "\","));
        // orgid is written even when null, as the text null in quotes.
        sBuffer.append("	\"orgid\":\"" + orgId + "\"");

        sBuffer.append("}");

        return sBuffer.toString();

    }
}
