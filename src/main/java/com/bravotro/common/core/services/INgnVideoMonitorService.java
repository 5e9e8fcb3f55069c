/*
 * Declares a video-monitoring directory of devices and folders arranged by parent id, with lookup
 * by id, name search and paging. Devices can be joined to a meeting, the meeting can be quit, and
 * a stream can be started. Directory queries return lists directly, while meeting and stream
 * actions report through callbacks.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.integration.resp.RespMonitorStream;
import com.bravotro.common.core.model.NgnVideoMonitorEntity;
import com.bravotro.common.core.utils.NgnCallbackFunc;

import java.util.List;

public interface INgnVideoMonitorService extends INgnBaseService {

    boolean load();

    List<NgnVideoMonitorEntity> getRoot();

    List<NgnVideoMonitorEntity> loadDeviceByParentId(String org);

    List<NgnVideoMonitorEntity> loadDirByParentId(String org);

    List<NgnVideoMonitorEntity> loadDirAndDeviceByParentId(String org);

    List<NgnVideoMonitorEntity> loadAllDir();

    List<NgnVideoMonitorEntity> loadAllDevice();

    NgnVideoMonitorEntity loadDeviceById(String deviceNo);

    List<NgnVideoMonitorEntity> searchDeviceByName(final String name, final int p, final int s);

    boolean isReady();

    List<NgnVideoMonitorEntity> loadAllDevice(int page, int limit);

    void joinMeeting(String meetId, List<NgnVideoMonitorEntity> entities,NgnCallbackFunc<Boolean> cbFunc);

    void quitMeeting(String meetId,NgnCallbackFunc<Boolean> cbFunc);

    /**
     * The request names a device, a channel and a stream type, and the callback receives a
     * RespMonitorStream.
     */
    void startStream(String deviceId, String channelId, String streamType,NgnCallbackFunc<RespMonitorStream> cbFunc);
}
