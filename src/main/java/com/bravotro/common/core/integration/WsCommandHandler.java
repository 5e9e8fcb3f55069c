package com.bravotro.common.core.integration;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnWsConnectEventType;
import com.bravotro.common.core.integration.interf.IWsCommand;
import com.bravotro.common.core.integration.resp.ChannelAddUser;
import com.bravotro.common.core.integration.resp.ChannelDel;
import com.bravotro.common.core.integration.resp.ChannelDelUser;
import com.bravotro.common.core.integration.resp.ChannelHangUp;
import com.bravotro.common.core.integration.resp.ChannelOut;
import com.bravotro.common.core.integration.resp.Channelin;
import com.bravotro.common.core.integration.resp.NoticeUserInfo;
import com.bravotro.common.core.integration.resp.WsRespResult;
import com.bravotro.common.core.model.NgnChannelInfo;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnMeetOnAndOff;
import com.bravotro.common.core.model.NgnMeetUserState;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.netty.WebSocketHandler;
import com.bravotro.common.core.netty.WebSocketManager;
import com.bravotro.common.core.netty.WebSocketSetting;
import com.bravotro.common.core.netty.dispatcher.IResponseDispatcher;
import com.bravotro.common.core.netty.dispatcher.ResponseDelivery;
import com.bravotro.common.core.netty.response.SendErrorResponse;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

public class WsCommandHandler {

  /**
   * Registry scanned in insertion order by findCommand. As a CopyOnWriteArrayList, it lets
   * registerCommand append while a message is being dispatched without breaking the loop, because
   * each iteration walks a snapshot.
   */
  private List<IWsCommand> commands;
  /**
   * Null before the first connect and after disconnect. connect checks it, together with
   * isConnect, to decide whether to only disconnect, and onConnected reaches the client through
   * it.
   */
  private WebSocketManager webSocketManager;

  /**
   * Set on the WebSocketSetting in connect, so these callbacks fire for the manager created there.
   * onConnectFailed, onConnected, onDisconnect, onRetryError and onSendDataError set FAIL, OPEN,
   * CLOSE, RETRYERROR and CLOSE respectively; the ping, pong and frame callbacks leave the status
   * alone.
   */
  private IResponseDispatcher responseDispatcher = new IResponseDispatcher() {
    @Override
    public void onConnectFailed(Throwable e, ResponseDelivery responseDelivery) {
      RdsContext.logger().d("WebSocket onConnectFailed ex:" + e.toString(), true);
      RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.FAIL);
    }

    @Override
    public void onConnected(ResponseDelivery responseDelivery) {
      RdsContext.logger().i("WebSocket onConnected");
      RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.OPEN);
      // Reads the client through webSocketManager. When the wrapper returns no client,
      // key_websocket_ip keeps whatever value it had before.
      WebSocketClient webSocketClient = webSocketManager.getWebSocketWrapper().getWebSocketClient();
      if (webSocketClient != null) {
        // Stores the address that NgnDeviceUtil.resolveRemoteIp derives from the client's local
        // socket address. It goes under key_websocket_ip, a key separate from the key_ws_ip used
        // to build the URL.
        RdsContext.getConfigurationService()
            .putString("key_websocket_ip",
                NgnDeviceUtil.resolveRemoteIp(webSocketClient.getLocalSocketAddress()));
      }
    }

    @Override
    public void onDisconnect(ResponseDelivery responseDelivery) {
      RdsContext.logger().e("WebSocket onDisconnect");
      RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.CLOSE);
    }

    @Override
    public void onMessage(String msg, ResponseDelivery responseDelivery) {
      Log.i("WebSocket onMessage :", msg);
      // getInstance returns the singleton that owns this dispatcher, so the text frame reaches the
      // private dispatchMessage of the same command registry.
      WsCommandHandler.getInstance().dispatchMessage(msg);
    }

    @Override
    public void onMessage(ByteBuffer byteBuffer, ResponseDelivery responseDelivery) {
      Log.i("WebSocket onMessage", "byteBuffer");
      WsCommandHandler.getInstance().handleBuffer(byteBuffer);
    }

    @Override
    public void onPing(Framedata f, ResponseDelivery responseDelivery) {
      RdsContext.logger().i("WebSocket onPing");
    }

    @Override
    public void onPong(Framedata f, ResponseDelivery responseDelivery) {
      RdsContext.logger().d("WebSocket onPong");
    }

    @Override
    public void onRetryError(ResponseDelivery responseDelivery) {
      RdsContext.logger().e("WebSocket onRetryError");
      RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.RETRYERROR);
    }

    @Override
    public void onSendDataError(SendErrorResponse reConnectOptions, ResponseDelivery responseDelivery) {
      // The failed request's data is turned back into text and parsed again. It has to be a JSON
      // object, since the parse result is cast to JSONObject before "cmd" is read from it.
      JSONObject originalDataObj = (JSONObject)JSON.parse(reConnectOptions.getRequest().getRequestData().toString());
      String cmd = (String)originalDataObj.get("cmd");
      // Keep heartbeats that failed to send for later delivery
      if (NgnStringUtils.equals(cmd, "heart")) {
        RdsContext.getLoginServer().insertLocalOffData(originalDataObj);
      }
      // Commands other than heart are not kept anywhere; they are only logged here.
      RdsContext.logger().e("WebSocket onSendDataError,msg:" + reConnectOptions.getErrorMessage());
      // Every send failure, heartbeat or not, marks the socket status CLOSE.
      RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.CLOSE);
    }
  };

  /**
   * Registers 30 commands whose codes are all distinct, so the order below never decides which
   * command findCommand returns. The list must be created first, because registerCommand adds to
   * it.
   */
  private WsCommandHandler() {
    commands = new CopyOnWriteArrayList<>();
    registerCommand(new ChannelDelWsCommand());
    registerCommand(new ChannelAddUserWsCommand());
    registerCommand(new ChannelDelUserWsCommand());
    registerCommand(new ChannelQuitWsCommand());
    registerCommand(new ChannelOverOutWsCommand());
    registerCommand(new ChannelInWsCommand());
    registerCommand(new ChannelCreateWsCommand());
    registerCommand(new ChannelOutWsCommand());
    registerCommand(new ChannelHangUpWsCommand());
    registerCommand(new ChannelGetWsCommand());
    registerCommand(new ChannelReleaseWsCommand());
    registerCommand(new ImOneToOneWsCommand());
    registerCommand(new ImOneToManyWsCommand());
    registerCommand(new StatusNoticeWsCommand());
    registerCommand(new StateNoticeWsCommand());
    registerCommand(new MeetingOnWsCommand());
    registerCommand(new MeetingOffWsCommand());
    registerCommand(new MeetingInWsCommand());
    registerCommand(new MeetingOutWsCommand());
    registerCommand(new MeetingKickWsCommand());
    registerCommand(new MeetingMuteWsCommand());
    registerCommand(new MeetingUnMuteWsCommand());
    registerCommand(new MeetingAddWsCommand());
    registerCommand(new MeetingDeafWsCommand());
    registerCommand(new MeetingUnDeafWsCommand());
    registerCommand(new MeetingStartTalkWsCommand());
    registerCommand(new MeetingStopTalkWsCommand());
    registerCommand(new ImGroupNameEditWsCommand());
    registerCommand(new UserLogOut());
    registerCommand(new ImGroupDeleteWsCommand());
  }

  /**
   * Initialization-on-demand holder. The nested class, and with it the single instance, is
   * initialized on the first call, and JVM class initialization guarantees the constructor runs
   * once even when several threads call at the same time.
   */
  public static WsCommandHandler getInstance() {

    return WsCommandHandlerAdapter.INSTANCE;
  }

  private void handleBuffer(ByteBuffer byteBuffer) {
  }

  /**
   * Drops null or empty text, logs and drops text that parses to a null object, and silently
   * ignores any cmd with no registered command. The whole raw message, not just its data field,
   * goes to execCommand. For example, {"cmd":"meetmute","data":{...}} reaches
   * MeetingMuteWsCommand, which parses the envelope itself.
   */
  private void dispatchMessage(String msg) {
    if (NgnStringUtils.isNullOrEmpty(msg)) {
      return;
    }
    JSONObject jsonObject = JSONObject.parseObject(msg);
    if (jsonObject == null) {
      RdsContext.logger().e("解析json失败,msg:" + msg);
      return;
    }
    String cmd = jsonObject.getString("cmd");
    IWsCommand command = findCommand(cmd);
    if (command != null) {
      // A false result only produces a log line naming the cmd; nothing is retried or sent back to
      // the server.
      if (!command.execCommand(msg)) {
        RdsContext.logger().e(String.format("处理ws命令失败:%s ", cmd));
      }
    }
  }

  /**
   * Linear scan that returns the first registered command whose getCmd matches through
   * NgnStringUtils.equals with its flag set. A null or empty cmd, or an empty registry, returns
   * null before any scan.
   */
  private IWsCommand findCommand(String cmd) {
    if (NgnStringUtils.isNullOrEmpty(cmd)) {
      return null;
    }
    if (commands.size() == 0) {
      return null;
    }
    for (IWsCommand c : commands) {
      if (NgnStringUtils.equals(c.getCmd(), cmd, true)) {
        return c;
      }
    }
    return null;
  }

  public void connect(Context ctx) {
    // 已经连接时只断开连接
    if (webSocketManager != null && webSocketManager.isConnect()) {
      this.disconnect(ctx);
      return;
    }
    final String wsUrl = "ws://" + RdsContext.getConfigurationService()
        .getString("key_ws_ip", "") + ":" + RdsContext.getConfigurationService()
        .getString("key_ws_port", "") + "/ws";
    RdsContext.logger().d(wsUrl, true);
    WebSocketSetting setting = new WebSocketSetting();
    setting.setConnectUrl(wsUrl); //设置连接发地址
    setting.setConnectTimeout(1000);//设置连接超时时间
    setting.setReconnectWithNetworkChanged(true);//网络状态恢复时是否重新连接
    setting.setProcessDataOnBackground(true);//设置后台是否接收消息
    // The connection-lost timeout is read from the global config's pong cycle once per connect, so
    // a later change to that setting only applies on the next connect.
    setting.setConnectionLostTimeout(RdsContext.getSettingService().globalConfig().getPongCycle());//设置心跳间隔时间
    // Attaching the dispatcher here is what routes every callback of the new manager into this
    // class.
    setting.setResponseProcessDispatcher(responseDispatcher);
    // The receiver registered here is unregistered in disconnect, which uses the Context passed to
    // it there.
    WebSocketHandler.registerNetworkChangedReceiver(ctx);
    // Any default handler left over from an earlier init is destroyed first. The manager that init
    // returns then becomes the one that isConnect and disconnect act on.
    if (WebSocketHandler.getDefault() != null) {
      WebSocketHandler.getDefault().destroy();
    }
    webSocketManager = WebSocketHandler.init(setting);
    RdsContext.logger().d("webSocket init", true);
  }

  /**
   * Ignores null commands and commands with a null or empty code. Duplicates are found with
   * contains, which uses equals, and none of the command classes here override it. Re-adding the
   * same instance is therefore skipped, but a second instance with an existing code is appended
   * and shadowed, because findCommand stops at the earlier one.
   */
  public void registerCommand(IWsCommand command) {
    if (command == null) {
      return;
    }
    if (NgnStringUtils.isNullOrEmpty(command.getCmd())) {
      return;
    }
    if (!this.commands.contains(command)) {
      commands.add(command);
    }
  }

  /**
   * Does nothing when no manager exists, so a second call is a no-op. Clearing the field makes the
   * next connect build a new manager instead of toggling off.
   */
  public void disconnect(Context ctx) {
    if (webSocketManager != null) {
      RdsContext.logger().d("webSocket worker stopped", true);
      WebSocketHandler.unRegisterNetworkChangedReceiver(ctx);
      webSocketManager.destroy();
      webSocketManager = null;
    }
  }

  /**
   * Handles im_group_delete. Here the data field arrives as a JSON string rather than an object,
   * so it is parsed twice: once as the envelope, then again to read group_id.
   */
  private static final class ImGroupDeleteWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<String> result = JSON.parseObject(json, new TypeReference<WsRespResult<String>>() {
      });
      // Returns false when the envelope is missing or its data string is null or empty, which
      // makes dispatchMessage log a failure. group_id can still be null if the inner object lacks
      // it, and it is passed on as is.
      if (null != result && !NgnStringUtils.isNullOrEmpty(result.getData())) {
        JSONObject objectJson = JSON.parseObject(result.getData());
        String groupId = objectJson.getString("group_id");
        RdsContext.getMessageService().deleteGroup(groupId);
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "im_group_delete";
    }
  }


  /**
   * Handles im_group_edit. It uses the same string-encoded data as the delete command and reads
   * both group_id and group_name from the inner object.
   */
  private static final class ImGroupNameEditWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<String> result = JSON.parseObject(json, new TypeReference<WsRespResult<String>>() {
      });
      if (null != result && !NgnStringUtils.isNullOrEmpty(result.getData())) {
        JSONObject objectJson = JSON.parseObject(result.getData());
        String groupId = objectJson.getString("group_id");
        String groupName = objectJson.getString("group_name");
        RdsContext.getMessageService().modifyGroupName(groupId, groupName, false);
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "im_group_edit";
    }
  }

  /**
   * Handles meet_member_stop_talk, the counterpart of the start-talk command below; both read data
   * as NgnMeetUserState.
   */
  private static final class MeetingStopTalkWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      // Success only requires the envelope to parse. A message without data still returns true and
      // hands null to the meeting handler; most commands below follow this same rule.
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingMemberStopTalk(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meet_member_stop_talk";
    }
  }

  /**
   * Handles meet_member_start_talk and forwards the member state to meetingMemberStartTalk, with
   * the same envelope-only check as stop-talk.
   */
  private static final class MeetingStartTalkWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingMemberStartTalk(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meet_member_start_talk";
    }
  }

  /**
   * Handles meetundeaf, the reverse of meetdeaf below; both pass NgnMeetUserState to the meeting
   * handler.
   */
  private static final class MeetingUnDeafWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingUnDeaf(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetundeaf";
    }
  }

  /**
   * Handles meetdeaf by passing the member state to meetingDeaf.
   */
  private static final class MeetingDeafWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingDeaf(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetdeaf";
    }
  }

  /**
   * Handles meetadd by passing the member state to meetingAddUser.
   */
  private static final class MeetingAddWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> resultData = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != resultData) {
        RdsContext.getMeetService().getMeetingHandler().meetingAddUser(resultData.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetadd";
    }
  }

  /**
   * Handles meetunmute, the reverse of meetmute below.
   */
  private static final class MeetingUnMuteWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingUnMuteUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetunmute";
    }
  }

  /**
   * Handles meetmute by passing the member state to meetingMuteUser.
   */
  private static final class MeetingMuteWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingMuteUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetmute";
    }
  }

  /**
   * Handles meetkick. Every meeting member command, from meetin through meetundeaf, shares the
   * NgnMeetUserState payload and differs only in the handler method it calls.
   */
  private static final class MeetingKickWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingKickUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetkick";
    }
  }

  /**
   * Handles meetout by passing the member state to meetingOutUser.
   */
  private static final class MeetingOutWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingOutUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetout";
    }
  }

  /**
   * Handles meetin by passing the member state to meetingInUser.
   */
  private static final class MeetingInWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetUserState> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetUserState>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingInUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meetin";
    }
  }

  /**
   * Handles meetoff. It deserializes NgnMeetOnAndOff instead of the member state type, as meeton
   * does.
   */
  private static final class MeetingOffWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetOnAndOff> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetOnAndOff>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingOff(result.getData());
        return true;
      } else {
        return false;
      }

    }

    @Override
    public String getCmd() {
      return "meetoff";
    }
  }

  /**
   * Handles meeton by passing the NgnMeetOnAndOff data to meetingOn.
   */
  private static final class MeetingOnWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnMeetOnAndOff> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnMeetOnAndOff>>() {
      });
      if (null != result) {
        RdsContext.getMeetService().getMeetingHandler().meetingOn(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "meeton";
    }
  }

  /**
   * Handles extension_status_notice by calling extendNotice with NoticeUserInfo.
   */
  private static final class StatusNoticeWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NoticeUserInfo> result = JSON.parseObject(json, new TypeReference<WsRespResult<NoticeUserInfo>>() {
      });
      if (null != result) {
        RdsContext.getContactService().getContractListener().extendNotice(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "extension_status_notice";
    }
  }

  /**
   * Handles extension_state_notice and calls the same extendNotice as the status notice, so that
   * listener receives both codes through one method with no indication of which arrived.
   */
  private static final class StateNoticeWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NoticeUserInfo> result = JSON.parseObject(json, new TypeReference<WsRespResult<NoticeUserInfo>>() {
      });
      if (null != result) {
        RdsContext.getContactService().getContractListener().extendNotice(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "extension_state_notice";
    }
  }

  /**
   * Handles one_to_many and sends the chat message to oneToManyMessage. It uses the same
   * NgnChatMessage payload as im_msg below, but a different listener method.
   */
  private static final class ImOneToManyWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnChatMessage> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnChatMessage>>() {
      });
      if (null != result) {
        NgnChatMessage data = result.getData();
        RdsContext.getMessageService().getMessageEventListener().oneToManyMessage(data);
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "one_to_many";
    }
  }

  /**
   * Handles im_msg and delivers the chat message to messageArrive on the message event listener.
   */
  private static final class ImOneToOneWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnChatMessage> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnChatMessage>>() {
      });
      if (null != result) {
        NgnChatMessage data = result.getData();
        RdsContext.getMessageService().getMessageEventListener().messageArrive(data);
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "im_msg";
    }
  }

  /**
   * Handles channel_release by passing NgnChannelInfo to channelRelease.
   */
  private static final class ChannelReleaseWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<NgnChannelInfo> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnChannelInfo>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelRelease(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_release";
    }
  }

  /**
   * Handles channel_get, which uses the same NgnChannelInfo payload as channel_release.
   */
  private static final class ChannelGetWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<NgnChannelInfo> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnChannelInfo>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelGet(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_get";
    }
  }

  /**
   * Handles channel_hangup with its own ChannelHangUp payload type.
   */
  private static final class ChannelHangUpWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<ChannelHangUp> result =
          JSON.parseObject(json, new TypeReference<WsRespResult<ChannelHangUp>>() {
          });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelHangUp(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_hangup";
    }
  }

  /**
   * Handles channel_out by passing the ChannelOut data to channelOut.
   */
  private static final class ChannelOutWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<ChannelOut> result = JSON.parseObject(json, new TypeReference<WsRespResult<ChannelOut>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelOut(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_out";
    }
  }

  private static final class ChannelCreateWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      return false;
    }

    @Override
    public String getCmd() {
      return "channel_create";
    }
  }

  /**
   * Handles channel_in by passing the Channelin data to channelIn.
   */
  private static final class ChannelInWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<Channelin> result = JSON.parseObject(json, new TypeReference<WsRespResult<Channelin>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelIn(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_in";
    }
  }

  /**
   * Handles channel_over_out. It reuses the ChannelOut payload type from channel_out but calls
   * channelOverOut.
   */
  private static final class ChannelOverOutWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<ChannelOut> result = JSON.parseObject(json, new TypeReference<WsRespResult<ChannelOut>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelOverOut(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_over_out";
    }
  }

  private static final class ChannelQuitWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      return false;
    }

    @Override
    public String getCmd() {
      return "channel_quit";
    }
  }

  /**
   * Handles channel_del_user by passing the ChannelDelUser data to channelDeleteUser.
   */
  private static final class ChannelDelUserWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<ChannelDelUser> result = JSON.parseObject(json, new TypeReference<WsRespResult<ChannelDelUser>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelDeleteUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_del_user";
    }
  }

  /**
   * Handles channel_add_user by passing the ChannelAddUser data to channelAddUser.
   */
  private static final class ChannelAddUserWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<ChannelAddUser> result = JSON.parseObject(json, new TypeReference<WsRespResult<ChannelAddUser>>() {
      });
      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelAddUser(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_add_user";
    }
  }

  /**
   * Handles channel_delete by passing the ChannelDel data to channelDelete.
   */
  private static final class ChannelDelWsCommand implements IWsCommand {

    @Override
    public boolean execCommand(String json) {
      WsRespResult<ChannelDel> result = JSON.parseObject(json, new TypeReference<WsRespResult<ChannelDel>>() {
      });

      if (null != result) {
        RdsContext.getChannelService().getChannelHandler().channelDelete(result.getData());
        return true;
      } else {
        return false;
      }
    }

    @Override
    public String getCmd() {
      return "channel_delete";
    }
  }

  /**
   * 当用户被踢出
   */
  private static final class UserLogOut implements IWsCommand {

    /**
     * Returns true whenever the envelope and its data exist, even when no user is logged in or the
     * ids differ. KickOut is raised only when the pushed user's id equals the current user's id:
     * with current id "42", a pushed "42" sets KickOut, while a pushed "7" just returns true.
     */
    @Override
    public boolean execCommand(String json) {

      WsRespResult<NgnUserEntity> result = JSON.parseObject(json, new TypeReference<WsRespResult<NgnUserEntity>>() {
      });

      if (null != result && result.getData() != null) {
        NgnUserEntity user = RdsContext.getCurrentUser();
        if (null != user) {
          NgnUserEntity userEntity = result.getData();
          if (NgnStringUtils.equals(userEntity.getId(), RdsContext.getCurrentUser().getId())) {
            RdsContext.getSipService().observableConnection().setWsStatus(NgnWsConnectEventType.KickOut);
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public String getCmd() {
      return "logout";
    }
  }

  /**
   * Holds the lazily created singleton.
   */
  private static final class WsCommandHandlerAdapter {
    /**
     * Instance
     */
    private static final WsCommandHandler INSTANCE = new WsCommandHandler();
  }
}
