/*
 * Declares version checking and download. The latest version info is held and can be observed, and
 * a new package downloads with the file delivered through a callback. SDK versions and the project
 * and product codes can also be queried.
 */
package com.bravotro.common.core.services;

import com.bravotro.common.core.model.NgnVersionInfo;
import com.bravotro.common.core.utils.NgnCallbackFunc;
import com.bravotro.common.core.utils.NgnObservableEntity;

import java.io.File;

public interface INgnVersionService extends INgnBaseService {

    void load();

    NgnVersionInfo CheckReLoad();

    void downloadNewVersion(String apkUrl, String apkName, NgnCallbackFunc<File> asynFunc);

    boolean haveNewVersion();

    NgnVersionInfo getLastVersionInfo();

    NgnObservableEntity<NgnVersionInfo> observableVersionInfo();

    String getNativeSdkVersion();

    String getAvSdkVersion();

    String getProjectCode();

    String getProductCode();

}
