/*
 * Keeps a local SQLite copy of monitor devices and directories and starts or stops their camera
 * streams through the RdsContext HTTP client. load() runs on a background CPU task: it fetches
 * every device, replaces the table's rows, recomputes the cached root directories and then sets
 * ready. The query methods build WHERE clauses and read only that table on the caller's thread.
 * joinMeeting, quitMeeting and startStream run their HTTP calls in the background and pass results
 * or error messages to an optional callback. Both fields are volatile because the background task
 * writes them and callers read them.
 */
package com.bravotro.common.core.services.impl;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.db.NgnDbHelper;
import com.bravotro.common.core.integration.resp.RespMonitorStream;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnVideoMonitorEntity;
import com.bravotro.common.core.services.INgnVideoMonitorService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnListUtils;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.util.List;

public class NgnVideoMonitorService implements INgnVideoMonitorService {
    /**根目录**/
    private  volatile List<NgnVideoMonitorEntity> rootDirectories;
    /**
     * Set true only at the end of a successful load() and never reset to false.
     */
    private volatile boolean ready=false;
    @Override
    public List<NgnVideoMonitorEntity> getRoot() {
        // An empty list also triggers the query, so while the table has no roots every call reads
        // the database.
        if(!NgnListUtils.hasValue(rootDirectories))
        {
            // Root rows are those whose parentDirectoryId is the literal 'top' or NULL, the same
            // filter load() uses.
            String where=String.format(" WHERE %s='top' OR %s is NULL",
                    "parentDirectoryId",
                    "parentDirectoryId");
            rootDirectories=NgnDbHelper.getInstance().getVideoMonitorTable().get(where);
        }
        return rootDirectories;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void joinMeeting(String mMeetingId, List<NgnVideoMonitorEntity> mSelectedDevices,NgnCallbackFunc<Boolean> callback) {
        //调用rds接口， 拉摄像头流
        //1.上视频流
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // This is thrown inside doInBackground, not to joinMeeting's caller, and the
                // overridden onFail passes its message to the callback.
                if (mSelectedDevices==null||mSelectedDevices.size()==0) {
                    throw new IllegalArgumentException("要添加的设备不能为空");
                }
                for (NgnVideoMonitorEntity device:mSelectedDevices) {
                    // One start call per device; the pull address is rtmpPath joined directly to
                    // streamId with no separator, so "path/" and "id" give "path/id".
                    RespMonitorStream stream = RdsContext.getHttpClientService().startMeetMonitorStream(device.getTopDeviceID(), device.getDeviceID(), device.getName());
                    // A device whose stream fails to start is skipped silently, and the task still
                    // returns true.
                    if (stream!=null&&stream.isSuccess()) {
                        RdsContext.getHttpClientService().pullStreamInMeeting(mMeetingId,stream.getRtmpPath()+stream.getStreamId());
                    }
                }
                return true;
            }
            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if(callback!=null){
                    callback.onSuccess(result);
                }
            }
            @Override
            public void onFail(Throwable e) {
                super.onFail(e);
                if(callback!=null){
                    callback.onError(NgnResult.makeError(e.getMessage()));
                }
            }
        });
    }

    @Override
    public boolean load() {
        //调用rds接口
        //1.取数据转化成摄像头实体
        //2.缓存到sqlite
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // If this fetch throws, the clear below never runs, so the old rows stay and ready
                // stays false.
                List<NgnVideoMonitorEntity> list=RdsContext.getHttpClientService().getAllMonitorDevice();
                // Clearing first drops devices the server no longer reports; a null list leaves
                // the table and the roots empty.
                NgnDbHelper.getInstance().getVideoMonitorTable().clear();
                if(list!=null) {
                    NgnDbHelper.getInstance().getVideoMonitorTable().insert(list);
                }
                String where=String.format(" WHERE %s='top' OR %s is NULL ",
                        "parentDirectoryId",
                        "parentDirectoryId");
                // Roots are recomputed from the fresh rows so that getRoot does not return the
                // pre-load list.
                rootDirectories=NgnDbHelper.getInstance().getVideoMonitorTable().get(where);
                ready=true;
                return null;
            }
        });
        return true;
    }

    @Override
    public List<NgnVideoMonitorEntity> loadAllDevice() {
        // Type 1 through queryByParentAndType, which also drops rows whose parent is 'top' or
        // NULL.
        return queryByParentAndType(NgnStringUtils.emptyValue(),1);
    }

    @Override
    public List<NgnVideoMonitorEntity> loadAllDevice(int offset,int limit) {
        // Unlike the unpaged overload, this keeps root-level rows and orders by status descending.
        String where=String.format(" WHERE %s=1","type");
        return NgnDbHelper.getInstance().getVideoMonitorTable().get(where,
                "status","DESC",offset,limit);
    }

    @Override
    public List<NgnVideoMonitorEntity> loadAllDir() {
        return queryByParentAndType(NgnStringUtils.emptyValue(),0);
    }

    @Override
    public NgnVideoMonitorEntity loadDeviceById(String id) {
        // The id is escaped because it is placed inside a quoted SQL literal.
        String where=String.format(" WHERE %s='%s'","deviceID",escapeSql(id));
        return (NgnVideoMonitorEntity) NgnDbHelper.getInstance().getVideoMonitorTable().firstOrDefault(where);
    }

    @Override
    public List<NgnVideoMonitorEntity> loadDeviceByParentId(String id) {
        // Devices (type 1) directly under the given parent, ordered by status descending.
        String whereParent=String.format(" AND %s='%s'","parentDirectoryId",escapeSql(id));
        String whereType=String.format(" AND %s=%s","type",1);
        String where=" WHERE 1=1 "+whereParent+whereType;
        return NgnDbHelper.getInstance().getVideoMonitorTable().get(where,
                "status",
                "DESC",0,0);
    }

    @Override
    public List<NgnVideoMonitorEntity> loadDirAndDeviceByParentId(String id) {
        // Type -1 turns off the type filter, so both directories and devices under the parent come
        // back.
        return queryByParentAndType(id,-1);
    }

    /**
     * For parentId "a" and type 0 the clause is " WHERE 1=1  AND parentDirectoryId='a' AND type=0
     * AND parentDirectoryId!='top' AND parentDirectoryId is NOT NULL"; for type -1 only the parent
     * part is added.
     */
    private List<NgnVideoMonitorEntity> queryByParentAndType(String parentId, int type){
        // "1=1" lets every optional condition begin with AND.
        StringBuilder whereBuilder = new StringBuilder(" WHERE 1=1 ");
        if (!NgnStringUtils.isNullOrEmpty(parentId)) {
            whereBuilder.append( String.format(" AND %s='%s'", "parentDirectoryId", escapeSql(parentId)));
        }
        if (type!=-1) {
            // 查询目录
            if (type == 0) {
                whereBuilder.append(String.format(" AND %s=%s AND %s!='top' AND %s is NOT NULL",
                        "type", type,  "parentDirectoryId", "parentDirectoryId"));
            } else {
                whereBuilder.append(String.format(" AND %s=%s AND %s!='top' AND %s is NOT NULL",
                        "type", type,  "parentDirectoryId", "parentDirectoryId"));
            }
        }
        return NgnDbHelper.getInstance().getVideoMonitorTable().get(whereBuilder.toString());
    }
    @Override
    public List<NgnVideoMonitorEntity> loadDirByParentId(String id) {
        // Directories (type 0) under the parent, sorted by name ascending.
        String whereParent=String.format(" AND %s='%s'","parentDirectoryId",escapeSql(id));
        String whereType=String.format(" AND %s=%s","type",0);
        String where=" WHERE 1=1 "+whereParent+whereType;
        return NgnDbHelper.getInstance().getVideoMonitorTable().get(where,
                "name",
                "ASC",0,0);
    }

    @Override
    public void quitMeeting(String meetingId,NgnCallbackFunc<Boolean> callback) {
        //接口调用中断会议摄像头拉流
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                return RdsContext.getHttpClientService().stopStreamInMeeting(meetingId);
            }
            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                if(callback!=null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(Throwable e) {
                super.onFail(e);
                if(callback!=null){
                    callback.onError(NgnResult.makeError(e.getMessage()));
                }
            }
        });
    }

    @Override
    public List<NgnVideoMonitorEntity> searchDeviceByName(String keyword,int from,int count) {
        // Only quotes are escaped, so % or _ in the keyword still work as LIKE wildcards; a null
        // keyword becomes the text "null".
        String where=" WHERE type=1 AND name like '%"+escapeSql(keyword)+"%'";
        return NgnDbHelper.getInstance().getVideoMonitorTable().get(where,"name",
                "ASC",from,count);
    }

    //初始化
    @Override
    public boolean start() {
        // Nothing to set up; data arrives only through load().
        return true;
    }

    //销毁
    @Override
    public boolean stop() {
        return true;
    }

    @Override
    public void startStream(String deviceId,String topDeviceId,String name,NgnCallbackFunc<RespMonitorStream> callback) {
        // The stream response goes to the callback unchanged, and any exception goes to it as an
        // error message.
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<RespMonitorStream>() {
            @Override
            public RespMonitorStream doInBackground() throws Throwable {
                return RdsContext.getHttpClientService().startMonitorStream(deviceId,topDeviceId,name);
            }

            @Override
            public void onSuccess(RespMonitorStream result) {
                super.onSuccess(result);
                if(callback!=null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(Throwable e) {
                super.onFail(e);
                if(callback!=null){
                    callback.onError(NgnResult.makeError(e.getMessage()));
                }
            }
        });
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil; null is returned as is, and
        // String.format then writes it as "null".
        return value == null ? null : value.replace("'", "''");
    }
}
