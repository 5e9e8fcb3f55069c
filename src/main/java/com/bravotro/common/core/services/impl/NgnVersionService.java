/*
 * Fetches the latest version info on a cached background thread, passing the app's version code
 * and the product and project codes read from manifest meta-data. A successful result is published
 * through an observable entity. CheckReLoad, getLastVersionInfo and haveNewVersion all read
 * whatever value that entity last held. downloadNewVersion saves an APK into an "apk" folder under
 * external storage and reports the outcome through the given callback. It also returns native
 * library versions from tinyWRAPJNI.
 */
package com.bravotro.common.core.services.impl;

import android.os.Environment;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnResult;
import com.bravotro.common.core.model.NgnVersionInfo;
import com.bravotro.common.core.services.INgnVersionService;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnObservableEntity;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

import java.io.File;

import org.doubango.tinyWRAP.tinyWRAPJNI;

public class NgnVersionService extends NgnBaseService implements INgnVersionService {


    /**
     * Resolved once, when the class loads, from the external storage root.
     */
    private final static String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"apk";
    /**
     * Holds the last fetched version info; it stays null until a request succeeds.
     */
    private NgnObservableEntity<NgnVersionInfo> versionInfoEntity = new NgnObservableEntity<>(true);

    private void requestVersionInfo(){
        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<NgnVersionInfo>() {
            @Override
            public NgnVersionInfo doInBackground() throws Throwable {
                NgnVersionInfo result = RdsContext.getHttpClientService().loadVersionInfo(NgnDeviceUtil.getVersionCode(), getProductCode(),  getProjectCode());
                return result;
            }

            @Override
            public void onSuccess(NgnVersionInfo result) {
                super.onSuccess(result);
                // Only a successful request updates the entity; a failure keeps the earlier value.
                versionInfoEntity.setData(result);
            }
        });
    }

    @Override
    public NgnVersionInfo CheckReLoad() {
        // The request runs asynchronously, so the value returned is the one held before this
        // refresh, for example null on the very first call.
        requestVersionInfo();
        return versionInfoEntity.getData();
    }

    @Override
    public void downloadNewVersion(String apkUrl, final String apkName, NgnCallbackFunc<File> asynFunc) {
        // A null or empty URL fails at once on the caller's thread, before any task starts.
        if(NgnStringUtils.isNullOrEmpty(apkUrl))
        {
            asynFunc.onError(NgnResult.makeError("apk下载地址不能为空"));
            return;
        }

        NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<File>() {
            @Override
            public File doInBackground() throws Throwable {
               File apk = new File(apkDir, apkName);
               // A previous file with the same name is removed so the download starts from an
               // empty file.
               if(apk.exists()){
                   apk.delete();
               }
                File result = RdsContext.getHttpClientService().downloadFile(apkUrl, apk.getAbsolutePath(), asynFunc);
                // Success is reported only when the returned file exists. Both callbacks run on
                // the background thread, not the caller's thread.
                if(asynFunc!=null) {
                    if(result != null && result.exists()) {
                        asynFunc.onSuccess(result);
                    }else{
                        asynFunc.onError(NgnResult.makeError("文件下载失败"));
                    }
                 }
                return apk;
            }
        });
    }

    @Override
    public String getAvSdkVersion() {
        return tinyWRAPJNI.getFFmpegVersion();
    }

    @Override
    public NgnVersionInfo getLastVersionInfo() {
        return versionInfoEntity.getData();
    }

    @Override
    public String getNativeSdkVersion() {
        return tinyWRAPJNI.getNativeSdkVersion();
    }

    @Override
    public String getProductCode() {
        String productCode = NgnDeviceUtil.getMetaData(RdsContext.getContext(), "RDS_PRODUCT_CODE");
        return productCode;
    }

    @Override
    public String getProjectCode() {
        String projectCode = NgnDeviceUtil.getMetaData(RdsContext.getContext(), "RDS_PROJECT_CODE");
        return projectCode;
    }

    @Override
    public boolean haveNewVersion() {
        // Any fetched info counts as a new version; nothing here compares version numbers.
        return versionInfoEntity.getData() != null;
    }

    @Override
    public void load() {
        // Fetches only once; CheckReLoad is the call that forces a new request.
        if(this.versionInfoEntity.getData() != null) return;

        requestVersionInfo();
    }

    @Override
    public NgnObservableEntity<NgnVersionInfo> observableVersionInfo() {
            return  versionInfoEntity;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
