/*
 * Implements the client service that talks to the dispatch server in two ways. The first is
 * synchronous WebSocket requests built by JsonMessageBuilder, each tagged with a fresh id from
 * obtainMessageId and answered through sendSyncWsMessage. The second is plain HTTP GET and POST
 * calls through NgnHttpUtils to endpoints under the ApiConstants base and VFS URLs. Replies are
 * JSON parsed with fastjson into WsRespResult or HttpRespResult envelopes, or read directly for
 * error_code and code fields, and the outcome decides between returning data and returning null,
 * false or the empty value. Callback variants either block on the caller's thread or hand the
 * blocking step to NgnThreadTask through executeRequest or anonymous SimpleTasks. Position
 * reporting reads queued heartbeat rows from the local database, sends them as "heart" messages
 * and records the last sent coordinates in the configuration service.
 */
package com.bravotro.common.core.services.impl;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.ApiConstants;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.common.core.integration.resp.ChatGroup;
import com.bravotro.common.core.integration.resp.ChatGroupMember;
import com.bravotro.common.core.integration.resp.GroupData;
import com.bravotro.common.core.integration.resp.HttpRespResult;
import com.bravotro.common.core.integration.resp.RespMonitorStream;
import com.bravotro.common.core.integration.resp.WsRespResult;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnHistoryData;
import com.bravotro.common.core.model.NgnInfoData;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.model.NgnLoginInfo;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnMeetHistoryData;
import com.bravotro.common.core.model.NgnMeetOnAndOff;
import com.bravotro.common.core.model.NgnOrganization;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnRuntimeConfig;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.model.NgnVersionInfo;
import com.bravotro.common.core.model.NgnVideoMonitorEntity;
import com.bravotro.common.core.netty.WebSocketHandler;
import com.bravotro.common.core.netty.JsonMessageBuilder;
import com.bravotro.common.core.services.INgnHttpClientService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDateTimeUtils;
import com.bravotro.common.core.utils.NgnDesUtil;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnHttpUtils;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds no fields; each call builds its own request and message id, so calls share state only
 * through the RdsContext services and the default WebSocketHandler.
 */
public class NgnHttpClientService extends NgnBaseService implements INgnHttpClientService {
    /**
     * Needs no setup or teardown, so start and stop just report success.
     */
    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    /**
     * Runs on a background task: sendLoadUserByOrganized sends an "apporg" cascade query for the
     * organisation, and executeRequest parses the list of users and calls onError with the server
     * message and code when the envelope reports failure.
     */
    @Override
    public void loadUserByOrganized(String organizedId, NgnCallbackFunc<List<NgnUserEntity>> funcObject) {
        executeRequest(funcObject,
                new TypeReference<WsRespResult<List<NgnUserEntity>>>() {
                },
                () -> sendLoadUserByOrganized(organizedId));
    }

    /**
     * Same background path as loadUserByOrganized, but the blocking step is a "channel_members"
     * query for one channel, built by toChannelRefJson.
     */
    @Override
    public void loadUsersByChannel(String channelId, NgnCallbackFunc<List<NgnUserEntity>> funcObject) {
        executeRequest(funcObject,
                new TypeReference<WsRespResult<List<NgnUserEntity>>>() {
                },
                () -> sendLoadChannelMembers(channelId));
    }

    /**
     * Blocks the calling thread on a synchronous "userinfo" search. The reply's data is a map, and
     * only its values are passed on, in the map's iteration order, so the keys are dropped.
     */
    @Override
    public void loadAllUser(NgnCallbackFunc<List<NgnUserEntity>> funcObject) {
        String messageId = obtainMessageId();
        // A current user whose seeall is "0" is limited to their own organisation id; any other
        // value sends an empty org, and the last argument is null, so no name filter is applied.
        String result = sendSyncWsMessage(messageId,
                JsonMessageBuilder.toSearchJson("userinfo",
                        messageId,
                        NgnStringUtils.equals(RdsContext.getCurrentUser().getSeeall(), "0") ? RdsContext.getCurrentUser().getOrgid() : "", null));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<Map<String, NgnUserEntity>> wsRespResult = JSON.parseObject(
                    result,
                    new TypeReference<WsRespResult<Map<String, NgnUserEntity>>>() {
                    });
            if (wsRespResult != null
                    && wsRespResult.isSuccess()) {
                Map<String, NgnUserEntity> data = wsRespResult.getData();
                if (data != null) {
                    // Sized to the map so the copy needs no regrowth; an empty map still yields an
                    // empty list that is passed to onSuccess.
                    List<NgnUserEntity> userEntities = new ArrayList<>(data.size());
                    for (Map.Entry<String, NgnUserEntity> entry : data.entrySet()) {
                        userEntities.add(entry.getValue());
                    }

                    if (funcObject != null) {
                        funcObject.onSuccess(userEntities);
                    }
                }
            }
        } else if (funcObject != null) {
            // An empty reply from sendSyncWsMessage is the case reported through onError, with the
            // fixed failure message.
            funcObject.onError(NgnResult.makeError("数据请求失败"));
        }
    }

    /**
     * Same blocking "userinfo" search as loadAllUser, with the same seeall rule for the org, but
     * userName is sent as the name filter.
     */
    @Override
    public void loadExtreUser(NgnCallbackFunc<List<NgnUserEntity>> funcObject, String userName) {
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId,
                JsonMessageBuilder.toSearchJson("userinfo",
                        messageId,
                        NgnStringUtils.equals(RdsContext.getCurrentUser().getSeeall(), "0") ? RdsContext.getCurrentUser().getOrgid() : "", userName));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<Map<String, NgnUserEntity>> wsRespResult = JSON.parseObject(
                    result,
                    new TypeReference<WsRespResult<Map<String, NgnUserEntity>>>() {
                    });
            if (wsRespResult != null
                    && wsRespResult.isSuccess()) {
                Map<String, NgnUserEntity> data = wsRespResult.getData();
                if (data != null) {
                    List<NgnUserEntity> userEntities = new ArrayList<>(data.size());
                    for (Map.Entry<String, NgnUserEntity> entry : data.entrySet()) {
                        userEntities.add(entry.getValue());
                    }

                    if (funcObject != null) {
                        funcObject.onSuccess(userEntities);
                    }
                }
            }
        }
    }

    /**
     * Blocking "orginfo" query built by toPidCascadeJson with a null parent, parsed straight into
     * a list of organisations. funcObject is called without a null check, so it must not be null.
     */
    @Override
    public void loadAllOrganized(NgnCallbackFunc<List<NgnOrganization>> funcObject) {
        TypeReference<WsRespResult<List<NgnOrganization>>> classType = new TypeReference<WsRespResult<List<NgnOrganization>>>() {
        };
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toPidCascadeJson("orginfo", messageId, null));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnOrganization>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                funcObject.onSuccess(wsRespResult.getData());
            } else{
                // A failed envelope becomes an NgnResult carrying the server message, the fixed
                // 200 and the server code, the same shape executeRequest uses.
                funcObject.onError(new NgnResult(wsRespResult.getMessage(),200,wsRespResult.getCode()));
            }
        } else {
            funcObject.onError(NgnResult.makeError("数据请求失败"));
        }
    }

    /**
     * Logs in over the WebSocket, trying the encoded "secure_login" command first, and reports the
     * parsed NgnLoginInfo or the server message through funcObject.
     */
    @Override
    public void loginWs(String user, String passwd, NgnCallbackFunc<NgnLoginInfo> funcObject) {
        TypeReference<WsRespResult<NgnLoginInfo>> classType = new TypeReference<WsRespResult<NgnLoginInfo>>() {
        };

        String messageId = obtainMessageId();
        // The password is wrapped in a small JSON object whose randomFlag is the current time as
        // 14 digits in yyyyMMddHHmmss form, so encoding the same password in a different second
        // gives different text.
        JSONObject data = new JSONObject();
        data.put("password", passwd);
        data.put("randomFlag", NgnDateTimeUtils.getTimeFromLong(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        String str = data.toString();
        Log.e("NgnSecure", "加密前");
        // NgnDesUtil.encode turns that JSON text into the credential string for "secure_login";
        // the two log lines around it carry no data.
        String str2 = NgnDesUtil.encode(str);
        Log.e("NgnSecure", "加密后");
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toLoginJson("secure_login", messageId, user, str2));
        // A server that answers with exactly this text lacks the secure command, so the login is
        // sent again as plain "login" with the unencoded password and the same message id. result
        // is never null here, because sendSyncWsMessage maps a null reply to the empty value.
        if(result.equals("Request parameter is not available: [cmd = secure_login]")){
            result = sendSyncWsMessage(messageId, JsonMessageBuilder.toLoginJson("login", messageId, user, passwd));
        }
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<NgnLoginInfo> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                if (funcObject != null) {
                    funcObject.onSuccess(wsRespResult.getData());
                }
            } else {
                if (funcObject != null) {
                    funcObject.onError(NgnResult.makeError(wsRespResult.getMessage()));
                }
            }
        } else if (funcObject != null) {
            funcObject.onError(NgnResult.makeError("数据请求失败"));
        }
    }

    /**
     * Blocking "version" query that carries the current version, device model, the platform
     * "android", ctype and filePath. Any exception thrown while sending or parsing is swallowed,
     * and the method then returns null, as it does for an empty or unsuccessful reply.
     */
    @Override
    public NgnVersionInfo loadVersionInfo(int ctype, String currentVersion, String filePath) {
        try {
            TypeReference<WsRespResult<NgnVersionInfo>> classType = new TypeReference<WsRespResult<NgnVersionInfo>>() {
            };
            String messageId = obtainMessageId();
            String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toProductInfoJson("version", messageId,
                    currentVersion,
                    NgnDeviceUtil.getDeviceModel(), "android", ctype, filePath));
            if (!NgnStringUtils.isNullOrEmpty(result)) {
                WsRespResult<NgnVersionInfo> wsRespResult = JSON.parseObject(result, classType);

                if (wsRespResult != null && wsRespResult.isSuccess()) {
                    return wsRespResult.getData();
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * HTTP GET to /cti/cpi with cmd "call_internal" and the paging values. Caller parameters are
     * merged last, so a key such as "page" in them replaces the default set above.
     */
    @Override
    public NgnHistoryData loadHistoryCall(int page, int pageSize, Map<String, Object> parameters) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "call_internal");
        params.put("page", page);
        params.put("pagesize", pageSize);

        if (parameters != null) {
            params.putAll(parameters);
        }

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "/cti/cpi", params);
        // NgnHttpUtils.isSuccess gates the parse; the envelope's own success flag is not checked,
        // so any parsed envelope returns its data, which may itself be null.
        if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<NgnHistoryData> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<NgnHistoryData>>() {
            });

            if (wsRespResult != null) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Same paged request as loadHistoryCall with cmd "call_meet", and the raw reply is logged at
     * error level before it is parsed.
     */
    @Override
    public NgnMeetHistoryData loadMeetHistory(int page, int pageSize, Map<String, Object> parameters) {
        Map<String, Object> params = new HashMap<>();
        params.put("cmd", "call_meet");
        params.put("page", page);
        params.put("pagesize", pageSize);

        if (parameters != null) {
            params.putAll(parameters);
        }

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "/cti/cpi", params);
        RdsContext.logger().e("result="+result);
        if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<NgnMeetHistoryData> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<NgnMeetHistoryData>>() {
            });

            if (wsRespResult != null) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * The anonymous task obtains the message id inside run, so both the id and the blocking
     * "chnnel_history" send happen on the background thread.
     */
    @Override
    public void loadChannelById(String channelId, NgnCallbackFunc<List<NgnChannelInfo>> funcObject) {
        executeRequest(funcObject, new TypeReference<WsRespResult<List<NgnChannelInfo>>>() {
        }, new RequestTask() {
            @Override
            public String run() {
                String messageId = obtainMessageId();
                return sendSyncWsMessage(messageId, JsonMessageBuilder.toChannelJson("chnnel_history", messageId, channelId));
            }
        });
    }

    /**
     * Sends "channel_get" through sendWsMessage and returns at once; no reply is read here.
     */
    @Override
    public void channelGet(String channelId) {
        String messageId = obtainMessageId();
        sendWsMessage(JsonMessageBuilder.toChannelIdJson("channel_get", messageId, channelId));
    }

    /**
     * Blocking "chnnel_history" query without a channel id, built by toChannelTypeJson; returns
     * null on an empty or unsuccessful reply.
     */
    @Override
    public List<NgnChannelInfo> loadChannelsByUser() {
        TypeReference<WsRespResult<List<NgnChannelInfo>>> classType = new TypeReference<WsRespResult<List<NgnChannelInfo>>>() {
        };
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toChannelTypeJson("chnnel_history", messageId));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnChannelInfo>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Background "channel_in" request through sendChannelIn; executeRequest parses the reply into
     * one NgnChannelInfo.
     */
    @Override
    public void channelIn(String channelId, NgnCallbackFunc<NgnChannelInfo> funcObject) {
        executeRequest(funcObject,
                new TypeReference<WsRespResult<NgnChannelInfo>>() {
                },
                () -> sendChannelIn(channelId));
    }

    /**
     * Like channelGet, sends "channel_out" for the channel without waiting for a reply.
     */
    @Override
    public void channelOut(String channelId) {
        String messageId = obtainMessageId();
        sendWsMessage(JsonMessageBuilder.toChannelIdJson("channel_out", messageId, channelId));
    }

    /**
     * Sends "channel_release" for the channel without waiting for a reply.
     */
    @Override
    public void channelRelease(String channelId) {
        String messageId = obtainMessageId();
        sendWsMessage(JsonMessageBuilder.toChannelIdJson("channel_release", messageId, channelId));
    }

    @Override
    public void loadFirstHistoryMessage(String chatId, int size, long mid, int direcion, NgnCallbackFunc<List<NgnChatMessage>> callback) {
    }

    /**
     * Blocking "im_message_get" fetch returning the message list, or null on an empty or failed
     * reply.
     */
    @Override
    public List<NgnChatMessage> loadHistoryMessage(int size, String chatId, String gid, int direcion, long mid) {
        TypeReference<WsRespResult<List<NgnChatMessage>>> classType = new TypeReference<WsRespResult<List<NgnChatMessage>>>() {
        };
        String messageId = obtainMessageId();
        // The arguments are reordered for toMessageStatusJson as chatId, gid, direcion, mid, size,
        // so a change to either signature must keep this order.
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toMessageStatusJson("im_message_get", messageId, chatId, gid, direcion, mid, size));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnChatMessage>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Blocking "im_newest_contacts" query; fromUser, size, account and mid are passed through as
     * given, and the list is returned, or null on an empty or failed reply.
     */
    @Override
    public List<NgnChatMessage> loadNewLastMessage(String fromUser, int size, String account, int mid) {
        TypeReference<WsRespResult<List<NgnChatMessage>>> classType = new TypeReference<WsRespResult<List<NgnChatMessage>>>() {
        };
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toSessionInfoJson("im_newest_contacts", messageId, fromUser, size, account, mid));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnChatMessage>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Blocking "config" command with nothing but the message id; returns the parsed runtime
     * config, or null on an empty or failed reply.
     */
    @Override
    public NgnRuntimeConfig loadRuntimeConfig() {
        TypeReference<WsRespResult<NgnRuntimeConfig>> classType = new TypeReference<WsRespResult<NgnRuntimeConfig>>() {
        };
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toCmdOnlyJson("config", messageId));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<NgnRuntimeConfig> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Blocking "im_msg_history_target" query that returns the list directly, or null on an empty
     * or failed reply.
     */
    @Override
    public List<NgnChatMessage> loadSingleMessageDialog(NgnCallbackFunc<List<NgnChatMessage>> funcObject) {
        TypeReference<WsRespResult<List<NgnChatMessage>>> classType = new TypeReference<WsRespResult<List<NgnChatMessage>>>() {
        };
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toCmdOnlyJson("im_msg_history_target", messageId));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnChatMessage>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    @Override
    public NgnChatMessage sendMessage(NgnChatMessage chatMessage) {
        // The reply nests a second WsRespResult inside the outer data, so the chat message is the
        // inner data; an outer success whose data is null returns null.
        TypeReference<WsRespResult<WsRespResult<NgnChatMessage>>> classType = new TypeReference<WsRespResult<WsRespResult<NgnChatMessage>>>() {
        };
        String messageId = obtainMessageId();
        // The send goes through the service registered in RdsContext rather than straight through
        // this instance.
        String result = RdsContext.getHttpClientService().sendSyncWsMessage(messageId, JsonMessageBuilder.toChatMessageJson("im_msg", messageId, chatMessage));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<WsRespResult<NgnChatMessage>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess() && wsRespResult.getData() != null) {
                return wsRespResult.getData().getData();
            }
        }

        return null;
    }

    /**
     * Same nested parse and "im_msg" send as the blocking overload, but the result goes to
     * callback, which is called without a null check and so must not be null.
     */
    @Override
    public void sendMessage(NgnChatMessage chatMessage, NgnCallbackFunc<NgnChatMessage> callback) {
        TypeReference<WsRespResult<WsRespResult<NgnChatMessage>>> classType = new TypeReference<WsRespResult<WsRespResult<NgnChatMessage>>>() {
        };
        String messageId = obtainMessageId();
        String result = RdsContext.getHttpClientService().sendSyncWsMessage(messageId, JsonMessageBuilder.toChatMessageJson("im_msg", messageId, chatMessage));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<WsRespResult<NgnChatMessage>> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess() && wsRespResult.getData() != null) {
                callback.onSuccess(wsRespResult.getData().getData());
            } else {
                callback.onError(new NgnResult(wsRespResult.getMessage(),200,wsRespResult.getCode()));
            }
        }
    }

    /**
     * The reply type is a nested envelope, so the callback receives the inner
     * WsRespResult<ChatGroup> whole, with its own success flag still to be checked by the caller.
     */
    @Override
    public void createChatGroup(String name, List<String> userIds, NgnCallbackFunc<WsRespResult<ChatGroup>> funcObject) {
        executeRequest(funcObject, new TypeReference<WsRespResult<WsRespResult<ChatGroup>>>() {
                },
                () -> sendCreateChatGroup(name, userIds));

    }

    /**
     * Background "im_group_delete" request through sendDeleteChatGroup; the envelope data is
     * parsed as one ChatGroup.
     */
    @Override
    public void deleteChatGroup(String groupId, NgnCallbackFunc<ChatGroup> funcObject) {
        executeRequest(funcObject,
                new TypeReference<WsRespResult<ChatGroup>>() {
                },
                () -> sendDeleteChatGroup(groupId));
    }

    /**
     * Blocking "im_group_member_add" send on the caller's thread. The reply data is parsed as a
     * plain string and not used; only the success flag decides between onSuccess(true) and
     * onError.
     */
    @Override
    public void addChatGroupMember(List<String> account, String userName, String groupId, NgnCallbackFunc<Boolean> callback) {
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toGroupUpdateJson("im_group_member_add", messageId, account, userName, groupId));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<String> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<String>>() {
            });
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                callback.onSuccess(true);
            } else {
                callback.onError(new NgnResult(wsRespResult.getMessage(),200,wsRespResult.getCode()));
            }
        } else {
            callback.onError(NgnResult.makeError("添加群组成员失败"));
        }
    }

    /**
     * Boolean form of the same request: true only for a parsed envelope that reports success,
     * false for an empty reply or a failure.
     */
    @Override
    public boolean addChatGroupMember(List<String> account, String userName, String groupId) {
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toGroupUpdateJson("im_group_member_add", messageId, account, userName, groupId));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<String> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<String>>() {
            });
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * HTTP GET to dispatch/api with cmd "im_getmember_id", run on a cached-pool task. The outer
     * envelope wraps another one, and the inner envelope is what the background step returns.
     */
    @Override
    public void loadGroupMember(String groupId, NgnCallbackFunc<List<ChatGroupMember>> callback) {
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<WsRespResult<List<ChatGroupMember>>>() {
            @Override
            public WsRespResult<List<ChatGroupMember>> doInBackground() throws Throwable {
                Map<String, Object> params = new HashMap<>(2);
                params.put("cmd", "im_getmember_id");
                params.put("id", groupId);
                String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "dispatch/api", params);
                if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
                    WsRespResult<WsRespResult<List<ChatGroupMember>>> data = JSON.parseObject(result, new TypeReference<WsRespResult<WsRespResult<List<ChatGroupMember>>>>() {
                    });
                    if (data != null) {
                        return data.getData();
                    }
                }

                return null;
            }

            @Override
            public void onSuccess(WsRespResult<List<ChatGroupMember>> result) {
                super.onSuccess(result);
                // A null result, from an empty reply or an outer envelope without data, is
                // filtered here, so the callback hears nothing in that case.
                if (callback != null && result != null) {
                    callback.onSuccess(result.getData());
                }
            }
        });
    }

    /**
     * The envelope's data is itself JSON text. It is parsed a second time and data.group_name is
     * read, so inner text of {"data":{"group_name":"Team"}} gives "Team" to onSuccess.
     */
    @Override
    public void modifyChatGroupName(String groupId, String groupName, NgnCallbackFunc<String> callback) {
        String messageId = obtainMessageId();
        String result = RdsContext.getHttpClientService().sendSyncWsMessage(messageId, JsonMessageBuilder.toGroupNameIdJson("im_group_edit", messageId, groupId, groupName));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<String> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<String>>() {
            });
            if (wsRespResult != null && wsRespResult.isSuccess() && !NgnStringUtils.isNullOrEmpty(wsRespResult.getData())) {
                callback.onSuccess(JSON.parseObject(wsRespResult.getData()).getJSONObject("data").getString("group_name"));
            } else {
                callback.onError(new NgnResult(wsRespResult.getMessage(),200,wsRespResult.getCode()));
            }
        }
    }

    /**
     * Blocking overload of the rename; it returns the new group name, or the empty value rather
     * than null on any failure.
     */
    @Override
    public String modifyChatGroupName(String groupId, String groupName) {
        String messageId = obtainMessageId();

        String result = RdsContext.getHttpClientService().sendSyncWsMessage(messageId, JsonMessageBuilder.toGroupNameIdJson("im_group_edit", messageId, groupId, groupName));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<String> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<String>>() {
            });
            if (wsRespResult != null && wsRespResult.isSuccess() && !NgnStringUtils.isNullOrEmpty(wsRespResult.getData())) {
                return JSON.parseObject(wsRespResult.getData()).getJSONObject("data").getString("group_name");
            }
        }

        return NgnStringUtils.emptyValue();
    }

    /**
     * Background request whose send step, sendModifyLoginPassword, tries the encoded
     * "secure_useredit" command before the plain "useredit" one.
     */
    @Override
    public void modifyLoginPassword(String password, NgnCallbackFunc<String> funcObject) {
        executeRequest(funcObject,
                new TypeReference<WsRespResult<String>>() {
                },
                () -> sendModifyLoginPassword(password));
    }

    /**
     * Background "useredit" request with an empty password slot and the new user name; the reply
     * data is parsed as a string.
     */
    @Override
    public void modifyUserName(String userName, NgnCallbackFunc<String> funcObject) {
        executeRequest(funcObject,
                new TypeReference<WsRespResult<String>>() {
                },
                () -> sendModifyUserName(userName));
    }

    /**
     * Sends one position as a "heart" message and then stores the sent coordinates and the time of
     * the report in the configuration service.
     */
    @Override
    public void postUserPosition(NgnLocation locationInfo) {
        RdsContext.logger().d("发送位置信息:" + NgnDateTimeUtils.getTimeFromLong(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), true);
        RdsContext.getConfigurationService().getBoolean("key_depart_yh_gis", false);
        String messageId = obtainMessageId();

        // A latitude or longitude of -1 means no fix and is sent as an empty string.
        // lastActiveTime is turned from yyyy-MM-dd HH:mm:ss text into epoch millis, or 0 when
        // blank, and the boolean says whether the channel service has an active AV session.
        sendWsMessage(JsonMessageBuilder.toDeviceStatusJson("heart", messageId,
                locationInfo.getLat() == -1 ? "" : locationInfo.getLat(),
                locationInfo.getLon() == -1 ? "" : locationInfo.getLon(),
                locationInfo.getBattery(),
                locationInfo.getLAltitude(),
                System.currentTimeMillis(),
                NgnStringUtils.isNullOrEmpty(locationInfo.getLastActiveTime()) ? 0 : NgnDateTimeUtils.getLongFromTime(locationInfo.getLastActiveTime(), "yyyy-MM-dd HH:mm:ss"),
                locationInfo.getSpeed(),
                RdsContext.getChannelService().getChannelAvSession() != null,
                locationInfo.getId()));

        // Stored after the send, including the -1 values of an empty heartbeat, as floats,
        // together with the HH:mm:ss time of the report.
        RdsContext.getConfigurationService().putFloat("key_depart_yh_gis_lat", (float) locationInfo.getLat());
        RdsContext.getConfigurationService().putFloat("key_depart_yh_gis_lon", (float) locationInfo.getLon());
        RdsContext.getConfigurationService().putString("key_depart_yh_gis_currenttime", NgnDateTimeUtils.now("HH:mm:ss"));
    }

    /**
     * Flushes positions saved while offline: up to 10 heart-event rows for the current account are
     * read from the local table, newest lastactivetime first.
     */
    @Override
    public void postUserPosition() {
        String where = String.format(" WHERE %s='%s'", "account", RdsContext.getCurrentUser().getAccount());
        List<NgnLocation> ngnLocations = NgnDbHelper.getInstance().getHeartEventTable().get(where, "lastactivetime", "DESC", 10, 0);
        // Queued rows are sent only while the SIP service reports a connected WebSocket; when it
        // does not, or when no rows are queued, an empty heartbeat is sent instead.
        if (RdsContext.getSipService().observableConnection() != null && RdsContext.getSipService().observableConnection().isWsConnected()) {
            if (ngnLocations != null && ngnLocations.size() != 0) {
                for (NgnLocation location : ngnLocations) {
                    RdsContext.logger().d("发送离线位置信息" + location.getLastActiveTime());
                    RdsContext.getHttpClientService().postUserPosition(location);
                    // Each row is deleted by its createtime right after it is sent, so it is not
                    // sent again on the next call; rows sharing a createtime are all removed by
                    // this one delete.
                    NgnDbHelper.getInstance().getHeartEventTable().delete(String.format(" %s='%s'", "createtime", location.getCreatetime()));
                }
            } else {
                sendEmptyHeartbeat();
            }
        } else {
            sendEmptyHeartbeat();
        }
    }

    @Override
    public void createAccount() {

    }

    /**
     * GET with no parameters to the license list endpoint; returns the envelope data without
     * checking its success flag, or null when the request fails or the body is empty.
     */
    @Override
    public NgnInfoData loadControlInfoData() {
        Map<String, Object> params = new HashMap<>();
        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "/dm/dispatch/license/list", params);
        if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<NgnInfoData> wsRespResult = JSON.parseObject(result, new TypeReference<WsRespResult<NgnInfoData>>() {
            });
            if (wsRespResult != null) {
                return wsRespResult.getData();
            }
        }
        return null;
    }

    /**
     * A null or empty parentId is sent as an empty parentDirectoryId. The reply uses
     * HttpRespResult, not WsRespResult, and is parsed without the NgnHttpUtils.isSuccess gate used
     * by the cti calls.
     */
    @Override
    public List<NgnVideoMonitorEntity> getVideoMonitorByParentId(String parentId) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("parentDirectoryId", NgnStringUtils.isNullOrEmpty(parentId) ? "" : parentId);
        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "dm/GBT28181/directory", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            HttpRespResult<List<NgnVideoMonitorEntity>> wsRespResult = JSON.parseObject(result, new TypeReference<HttpRespResult<List<NgnVideoMonitorEntity>>>() {
            });

            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }
        return null;
    }

    /**
     * Sends Name and DeviceId with null values, leaving their encoding to NgnHttpUtils.doGet, and
     * returns the device list when the HttpRespResult reports success.
     */
    @Override
    public List<NgnVideoMonitorEntity> getAllMonitorDevice() {
        Map<String, Object> params = new HashMap<>(3);
        params.put("Name", null);
        params.put("DeviceId", null);
        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "dm/GBT28181", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            HttpRespResult<List<NgnVideoMonitorEntity>> wsRespResult = JSON.parseObject(result,
                    new TypeReference<HttpRespResult<List<NgnVideoMonitorEntity>>>() {
                    });

            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Asks the VFS server to start a stream for the device org@host and the given platform name.
     */
    @Override
    public RespMonitorStream startMonitorStream(String org, String host, String platform) {
        Map<String, Object> params = new HashMap<>(3);
        double random = Math.random();
        // Math.random is in [0, 1), so (r * 9 + 1) * 10000 lies in [10000, 100000) and the cast
        // gives a five-digit id; r = 0.5 gives 5.5 * 10000 = 55000.
        int value = (int)((random * 9 + 1) * 10000);
        params.put("sessionId", String.valueOf(value));
        // serial joins org and host with an at sign, so "a" and "b" give "a@b".
        params.put("serial", String.format("%s@%s", org, host));
        params.put("name", platform);
        // POSTed as JSON, and the whole reply body is parsed as the RespMonitorStream, with no
        // envelope around it; only an empty body returns null.
        String result = NgnHttpUtils.doPostWithJson(ApiConstants.getVfsServer() + "api/stream/v1/start", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            return JSON.parseObject(result, new TypeReference<RespMonitorStream>(){});
        }
        return null;
    }

    /**
     * Same request as startMonitorStream, with the extra field isFS set to "yes".
     */
    @Override
    public RespMonitorStream startMeetMonitorStream(String org, String host, String platform) {
        Map<String, Object> params = new HashMap<>(3);
        double random = Math.random();
        int value = (int)((random * 9 + 1) * 10000);
        params.put("sessionId", String.valueOf(value));
        params.put("serial", String.format("%s@%s", org, host));
        params.put("name", platform);
        params.put("isFS", "yes");
        String result = NgnHttpUtils.doPostWithJson(ApiConstants.getVfsServer() + "api/stream/v1/start", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            return JSON.parseObject(result, new TypeReference<RespMonitorStream>(){});
        }
        return null;
    }

    /**
     * Asks cti/cpi "meetinfo" for one meeting number and keeps only the first entry of the
     * returned list; a null or empty list gives null.
     */
    @Override
    public NgnMeetEntity getMeetingDetail(String meetNum) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetinfo");
        params.put("meetnum", meetNum);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnMeetEntity>> data = JSON.parseObject(result, new TypeReference<WsRespResult<List<NgnMeetEntity>>>() {
            });
            if (data != null && data.getData() != null && data.getData().size() > 0) {
                return data.getData().get(0);
            }
        }

        return null;
    }

    /**
     * Same "meetinfo" query with blank type and status, run on a background task and parsed with a
     * wildcard list, so the callback gets untyped elements rather than NgnMeetEntity objects.
     */
    @Override
    public void getMeetingInfo(String meetNum, NgnCallbackFunc<List<?>> callback) {
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<WsRespResult<List<?>>>() {
            @Override
            public WsRespResult<List<?>> doInBackground() throws Throwable {
                Map<String, Object> params = new HashMap<>(4);
                params.put("cmd", "meetinfo");
                params.put("meetnum", meetNum);
                params.put("type", "");
                params.put("status", "");

                String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
                if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
                    return JSON.parseObject(result, new TypeReference<WsRespResult<List<?>>>() {
                    });
                }

                return null;
            }

            @Override
            public void onSuccess(WsRespResult<List<?>> result) {
                super.onSuccess(result);
                // A null result, from a failed or empty request, produces no callback call.
                if (callback != null && result != null) {
                    callback.onSuccess(result.getData());
                }
            }
        });
    }

    /**
     * Returns null both for a failed request and for an empty member list, so callers cannot tell
     * the two apart.
     */
    @Override
    public List<NgnUserEntity> getMeetingMemberDetail(String meetNum) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meet_member_users");
        params.put("meetnum", meetNum);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "dispatch/api", params);
        if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnUserEntity>> data = JSON.parseObject(result, new TypeReference<WsRespResult<List<NgnUserEntity>>>() {
            });
            if (data != null && data.getData() != null && data.getData().size() > 0) {
                return data.getData();
            }
        }

        return null;
    }

    /**
     * Lists meetings for one device with type 0; unlike getMeetingMemberDetail, an empty list is
     * returned as it is.
     */
    @Override
    public List<NgnMeetEntity> getMeetingInfoList(String userId) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetinfo");
        params.put("device", userId);
        params.put("type", 0);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<List<NgnMeetEntity>> data = JSON.parseObject(result, new TypeReference<WsRespResult<List<NgnMeetEntity>>>() {
            });
            if (data != null) {
                return data.getData();
            }
        }

        return null;
    }

    /**
     * Builds a 32-character id from a random UUID by dropping its four hyphens.
     */
    @Override
    public String obtainMessageId() {
        String uuid = UUID.randomUUID().toString();
        // The cuts skip the hyphens at indexes 8, 13, 18 and 23, so
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        return uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18) + uuid.substring(19, 23) + uuid.substring(24);
    }

    /**
     * Creates a meeting through cti/cpi "meetcreate" and returns the new meeting number from the
     * reply.
     */
    @Override
    public String createMeeting(String meetName, boolean video, boolean temp, List<NgnUserEntity> userList) {
        if (userList != null && userList.size() != 0) {
            StringBuilder users = new StringBuilder();
            for (NgnUserEntity userEntity : userList) {
                // Each member becomes "phorex|dtype|true|true|," with an empty last field, so
                // users with phorex 801 and 802 and dtype 1 give
                // "801|1|true|true|,802|1|true|true|,".
                users.append(String.format("%s|%s|%s|%s|%s,", userEntity.getPhorex(), userEntity.getDtype(), true, true, ""));
            }

            Map<String, Object> params = new HashMap<>(4);
            params.put("cmd", "meetcreate");
            params.put("type", 0);
            params.put("temp", temp);
            params.put("video", video);
            params.put("meetname", meetName);
            // The substring drops the final comma, leaving "801|1|true|true|,802|1|true|true|" for
            // the example above.
            params.put("members", users.toString().substring(0, users.length() - 1));

            String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
            if (!NgnStringUtils.isNullOrEmpty(result)) {
                JSONObject data = JSON.parseObject(result);
                int error_code = data.getIntValue("error_code");
                String meetnum = data.getString("meetnum");
                // error_code 0 means success; fastjson's getIntValue gives 0 for a missing key, so
                // a reply without error_code also counts as success here and in the other cti/cpi
                // calls below.
                if (error_code == 0) {
                    return meetnum;
                }
            }
            return null;
        }
        // A null or empty userList skips the server and returns the empty value, while a server
        // failure returns null, so the two outcomes stay distinct.
        return NgnStringUtils.emptyValue();
    }

    /**
     * Sends "meeton" with userId as the meetnum value and the video flag; true only when the
     * reply's error_code is 0.
     */
    @Override
    public boolean startMeeting(String userId, boolean video) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("cmd", "meeton");
        params.put("meetnum", userId);
        params.put("video", video);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            data.getString("error_msg");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends "meetoff" for the meeting number; true only when the reply's error_code is 0.
     */
    @Override
    public boolean stopMeeting(String meetNum) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("cmd", "meetoff");
        params.put("meetnum", meetNum);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins each member's phorex with commas and cuts the final comma off by length minus one, so
     * userPhoneList needs at least one entry; meetType is sent as the video flag.
     */
    @Override
    public boolean addMember(String meetingId, boolean meetType, List<NgnUserEntity> userPhoneList) {
        StringBuilder users = new StringBuilder();
        for (NgnUserEntity userEntity :
                userPhoneList) {
            users.append(userEntity.getPhorex() + ",");
        }

        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetadd");
        params.put("meetnum", meetingId);
        params.put("members", users.substring(0, users.length() - 1));
        params.put("video", meetType);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same comma list as addMember, sent as "meetkick" without a video flag.
     */
    @Override
    public boolean deleteMember(String meetingId, List<NgnUserEntity> userPhoneList) {
        StringBuilder users = new StringBuilder();
        for (NgnUserEntity userEntity :
                userPhoneList) {
            users.append(userEntity.getPhorex() + ",");
        }

        Map<String, Object> params = new HashMap<>(3);
        params.put("cmd", "meetkick");
        params.put("meetnum", meetingId);
        params.put("members", users.substring(0, users.length() - 1));

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends "meetmute" with account as the members value, unchanged; true only for error_code 0.
     */
    @Override
    public boolean muteMember(String meetingId, String account) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetmute");
        params.put("meetnum", meetingId);
        params.put("members", account);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sends "meetunmute" with account as the members value; true only for error_code 0.
     */
    @Override
    public boolean unMuteMember(String meetingId, String account) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetunmute");
        params.put("meetnum", meetingId);
        params.put("members", account);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }



    /**
     * Sends "meetdeaf" with account as the members value; true only for error_code 0.
     */
    @Override
    public boolean deafMember(String meetingId, String account) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetdeaf");
        params.put("meetnum", meetingId);
        params.put("members", account);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends "meetundeaf" with account as the members value; true only for error_code 0.
     */
    @Override
    public boolean unDeafMember(String meetingId, String account) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetundeaf");
        params.put("meetnum", meetingId);
        params.put("members", account);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }
        return false;
    }





    /**
     * Background "meetoff" request with timespan sent as type and coution as timestamp. When the
     * result is null the callback is not called, unlike meeton.
     */
    @Override
    public void meetoff(String userId, int timespan, long coution, NgnCallbackFunc<NgnMeetOnAndOff> calllback) {
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<WsRespResult<NgnMeetOnAndOff>>() {
            @Override
            public WsRespResult<NgnMeetOnAndOff> doInBackground() throws Throwable {
                Map<String, Object> params = new HashMap<>(4);
                params.put("cmd", "meetoff");
                params.put("meetnum", userId);
                params.put("type", timespan);
                params.put("timestamp", coution);

                String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
                if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
                    return JSON.parseObject(result, new TypeReference<WsRespResult<NgnMeetOnAndOff>>() {
                    });
                }

                return null;
            }

            @Override
            public void onSuccess(WsRespResult<NgnMeetOnAndOff> result) {
                super.onSuccess(result);
                if (calllback != null && result != null) {
                    calllback.onSuccess(result.getData());
                }
            }
        });
    }

    /**
     * Background "meeton" request with the video flag, timespan as type and coution as timestamp;
     * the parsed envelope's data goes to the callback.
     */
    @Override
    public void meeton(String userId, boolean isVideo, int timespan, long coution, NgnCallbackFunc<NgnMeetOnAndOff> calllback) {
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<WsRespResult<NgnMeetOnAndOff>>() {
            @Override
            public WsRespResult<NgnMeetOnAndOff> doInBackground() throws Throwable {
                Map<String, Object> params = new HashMap<>(4);
                params.put("cmd", "meeton");
                params.put("video", isVideo);
                params.put("meetnum", userId);
                params.put("type", timespan);
                params.put("timestamp", coution);

                String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
                if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
                    return JSON.parseObject(result, new TypeReference<WsRespResult<NgnMeetOnAndOff>>() {
                    });
                }

                return null;
            }

            @Override
            public void onSuccess(WsRespResult<NgnMeetOnAndOff> result) {
                super.onSuccess(result);
                if (calllback != null) {
                    if (result != null) {
                        calllback.onSuccess(result.getData());
                    } else {
                        // Here a failed or empty request reaches onError with the fixed failure
                        // message.
                        calllback.onError(NgnResult.makeError("数据请求失败"));
                    }
                }
            }
        });
    }

    /**
     * Sends groupId as the userid of an "im_dispatch_init" request to dispatch/api on a background
     * task; a null result produces no callback.
     */
    @Override
    public void loadGroupMessages(String groupId, NgnCallbackFunc<GroupData.DataBean> callback) {
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<WsRespResult<GroupData.DataBean>>() {
            @Override
            public WsRespResult<GroupData.DataBean> doInBackground() throws Throwable {
                Map<String, Object> params = new HashMap<>(2);
                params.put("cmd", "im_dispatch_init");
                params.put("userid", groupId);
                String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "dispatch/api", params);
                if (NgnHttpUtils.isSuccess(result) && !NgnStringUtils.isNullOrEmpty(result)) {
                    return JSON.parseObject(result, new TypeReference<WsRespResult<GroupData.DataBean>>() {

                    });
                }
                return null;
            }

            @Override
            public void onSuccess(WsRespResult<GroupData.DataBean> result) {
                super.onSuccess(result);
                if (callback != null && result != null) {
                    callback.onSuccess(result.getData());
                }
            }
        });
    }


    /**
     * Asks the server to pull the stream at url into the meeting; these stream endpoints report
     * success as code 1, not as error_code 0 like the cti/cpi commands.
     */
    @Override
    public boolean pullStreamInMeeting(String meetNumber, String url) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("streamURL", url);
        params.put("meetNumber", meetNumber);

        String result = NgnHttpUtils.doPost(ApiConstants.getBaseUrl() + "dm/GBT28181/pullStream", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int code = data.getIntValue("code");
            if (code == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends streamURL "all" rather than one URL for the meeting; true only when the reply's code
     * is 1.
     */
    @Override
    public boolean stopStreamInMeeting(String meetNumber) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("meetNumber", meetNumber);
        params.put("streamURL", "all");

        String result = NgnHttpUtils.doPost(ApiConstants.getBaseUrl() + "/cti/esl/conference/stopStream", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int code = data.getIntValue("code");
            if (code == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends "meetlayout" with the layout text as given; true only for error_code 0.
     */
    @Override
    public boolean setVideoLayout(String meetNum, String layout) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("cmd", "meetlayout");
        params.put("meetnum", meetNum);
        params.put("layout", layout);

        String result = NgnHttpUtils.doGet(ApiConstants.getBaseUrl() + "cti/cpi", params);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject data = JSON.parseObject(result);
            int error_code = data.getIntValue("error_code");
            if (error_code == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Blocking "ca_version" command; returns the version string from a successful envelope, or
     * null otherwise.
     */
    @Override
    public String loadCaCrtVersion() {
        TypeReference<WsRespResult<String>> classType = new TypeReference<WsRespResult<String>>() {
        };
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toCmdOnlyJson("ca_version", messageId));

        if (!NgnStringUtils.isNullOrEmpty(result)) {
            WsRespResult<String> wsRespResult = JSON.parseObject(result, classType);
            if (wsRespResult != null && wsRespResult.isSuccess()) {
                return wsRespResult.getData();
            }
        }

        return null;
    }

    /**
     * Blocking "ca_download" command whose reply data is read directly, without checking any
     * success flag.
     */
    @Override
    public String downloadCaCrt() {
        String messageId = obtainMessageId();
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toCmdOnlyJson("ca_download", messageId));
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject jsonObject = JSON.parseObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // data arrives as a JSON array of byte values; fastjson turns it into a byte[], and
            // new String decodes those bytes with the platform default charset into the returned
            // text.
            byte[] array = JSONArray.parseObject(jsonArray.toJSONString(), byte[].class);
            return new String(array);
        }

        return null;
    }

    /**
     * A null or empty url or fileName returns null at once without touching funcObject; otherwise
     * the download and its callbacks are left to NgnHttpUtils.downloadRequest.
     */
    @Override
    public File downloadFile(String url, String fileName, NgnCallbackFunc<File> funcObject) {
        if (NgnStringUtils.isNullOrEmpty(url)) {
            return null;
        }
        if (NgnStringUtils.isNullOrEmpty(fileName)) {
            return null;
        }
        return NgnHttpUtils.downloadRequest(url, fileName, funcObject);
    }


    /**
     * Sends the text on the default WebSocket handler without waiting for any reply.
     */
    @Override
    public void sendWsMessage(String msg) {
        WebSocketHandler.getDefault().send(msg);
    }


    /**
     * Every caller in this class passes the message id as cmd, and it goes to sendsyc as the
     * second argument. A null result becomes NgnStringUtils.emptyValue(), so callers only test
     * isNullOrEmpty, and loginWs can call equals without a null check.
     */
    @Override
    public String sendSyncWsMessage(String cmd, String msg) {
        Object result = WebSocketHandler.getDefault().sendsyc(msg, cmd);
        return result == null ? NgnStringUtils.emptyValue() : result.toString();
    }



    /**
     * Uploads the file with funcObject handed to NgnHttpUtils.uploadRequest, and returns data.src
     * from the reply, or the empty value when the body is empty or has no data object.
     */
    @Override
    public String uploadFile(String filePath, String fileName, NgnCallbackFunc<Void> funcObject) {
        String url = ApiConstants.getBaseUrl() + "/dispatch/layuiIm/uploadFile";
        String result = NgnHttpUtils.uploadRequest(url, fileName, filePath, funcObject);
        if (!NgnStringUtils.isNullOrEmpty(result)) {
            JSONObject jsonObject = JSON.parseObject(result);
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject != null) {
                return jsonObject.getString("src");
            }
        }

        return NgnStringUtils.emptyValue();
    }

    /**
     * Shared background path for the callback requests: task.run performs the blocking send, and
     * its reply text is parsed with classType. callback is used without a null check in onSuccess,
     * so every caller must pass one.
     */
    private <T> void executeRequest(final NgnCallbackFunc<T> callback, TypeReference<WsRespResult<T>> classType, RequestTask task) {
        // Every caller hands in a new callback that nothing else holds, so the task holds it until
        // the answer: a weak reference lost the answer whenever the collector ran first.
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<WsRespResult<T>>() {
            @Override
            public WsRespResult<T> doInBackground() throws Throwable {
                String result = task.run();
                if (!NgnStringUtils.isNullOrEmpty(result)) {
                    return JSON.parseObject(result, classType);
                }

                return null;
            }

            @Override
            public void onSuccess(WsRespResult<T> wsRespResult) {
                super.onSuccess(wsRespResult);
                // An empty reply makes doInBackground return null, which lands here and is
                // reported as the fixed failure message.
                if (wsRespResult == null) {
                    callback.onError(NgnResult.makeError("数据请求失败"));
                    return;
                }

                if (wsRespResult.isSuccess()) {
                    callback.onSuccess(wsRespResult.getData());
                } else {
                    // A failure keeps the server message and code, with the fixed 200 in between.
                    callback.onError(new NgnResult(wsRespResult.getMessage(),200,wsRespResult.getCode()));
                }
            }
        });
    }

    /**
     * Each send helper makes its own message id and blocks on the reply; each one is used as the
     * task of an executeRequest call.
     */
    private String sendChannelIn(String channelId) {
        String messageId = obtainMessageId();
        return sendSyncWsMessage(messageId, JsonMessageBuilder.toChannelIdJson("channel_in", messageId, channelId));
    }

    private String sendLoadUserByOrganized(String organizedId) {
        String messageId = obtainMessageId();
        return sendSyncWsMessage(messageId, JsonMessageBuilder.toOrgJson("apporg", messageId, "cascade", organizedId));
    }

    private String sendCreateChatGroup(String name, List<String> userIds) {
        String messageId = obtainMessageId();
        return sendSyncWsMessage(messageId, JsonMessageBuilder.toGroupCreateJson("im_group_create", messageId, name, userIds));
    }

    private String sendDeleteChatGroup(String groupId) {
        String messageId = obtainMessageId();
        return sendSyncWsMessage(messageId, JsonMessageBuilder.toGroupIdJson("im_group_delete", messageId, groupId));
    }

    private String sendLoadChannelMembers(String channelId) {
        String messageId = obtainMessageId();
        return sendSyncWsMessage(messageId, JsonMessageBuilder.toChannelRefJson("channel_members", messageId, channelId));
    }

    /**
     * Builds a location with -1 coordinates, which postUserPosition sends as blank fields, plus
     * the current battery, user id, account and the current time as lastActiveTime, and sends it
     * through the service registered in RdsContext.
     */
    private void sendEmptyHeartbeat() {
        RdsContext.logger().e("发送空心跳包");
        NgnLocation locationInfo = new NgnLocation();
        locationInfo.setLat(-1);
        locationInfo.setLon(-1);
        locationInfo.setBattery(RdsContext.getLoginServer().getBattey());
        locationInfo.setLAltitude(0);
        locationInfo.setSpeed(0f);
        locationInfo.setId(RdsContext.getCurrentUser().getId());
        locationInfo.setAccount(RdsContext.getCurrentUser().getAccount());
        locationInfo.setLastActiveTime(NgnDateTimeUtils.getTimeFromLong(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        RdsContext.getHttpClientService().postUserPosition(locationInfo);
    }

    /**
     * The password slot of toCredentialsJson is left empty, so only the name is sent.
     */
    private String sendModifyUserName(String userName) {
        String messageId = obtainMessageId();
        return sendSyncWsMessage(messageId, JsonMessageBuilder.toCredentialsJson("useredit", messageId, "", userName));
    }

    /**
     * Mirrors loginWs: the password and a 14-digit yyyyMMddHHmmss randomFlag are encoded with
     * NgnDesUtil and sent in the password slot of "secure_useredit", with the name slot empty.
     */
    private String sendModifyLoginPassword(String password) {
        String messageId = obtainMessageId();
        JSONObject data = new JSONObject();
        data.put("password", password);
        data.put("randomFlag", NgnDateTimeUtils.getTimeFromLong(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        String str = data.toString();
        Log.e("NgnSecure", "加密前");
        String str2 = NgnDesUtil.encode(str);
        Log.e("NgnSecure", "加密后");
        String result = sendSyncWsMessage(messageId, JsonMessageBuilder.toCredentialsJson("secure_useredit", messageId, str2, ""));
        // A server that answers with exactly this text lacks the secure command, so "useredit" is
        // sent with the plain password and the same message id, and that reply is returned
        // instead.
        if(result.equals("Request parameter is not available: [cmd = secure_useredit]")){
            result =  sendSyncWsMessage(messageId, JsonMessageBuilder.toCredentialsJson("useredit", messageId, password, ""));
        }
        return result;
    }

    /**
     * The single blocking send step that executeRequest runs in the background; it returns the raw
     * reply text, and the lambdas and the anonymous class above implement it.
     */
    interface RequestTask extends IKeep {
        String run();
    }
}
