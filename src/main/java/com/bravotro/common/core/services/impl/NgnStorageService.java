/*
 * Saves objects as UTF-8 JSON files with fastjson and reads them back into a given class. It also
 * exposes two base directories: a fixed shared content path, and the app's private data directory
 * built from the package name. saveObject creates missing directories and replaces any existing
 * file with the full JSON text. readObject parses that text back, and returns null when the file
 * is missing, is empty, or fails to read. I/O errors print a stack trace and are not rethrown.
 */
package com.bravotro.common.core.services.impl;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.services.INgnStorageService;
import com.bravotro.common.core.utils.NgnFileUtil;
import com.bravotro.common.core.utils.NgnStringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class NgnStorageService extends NgnBaseService implements INgnStorageService {
    private final static String TAG = NgnStorageService.class.getCanonicalName();
    private final String contentShareDir;
    private String currentDir;

    public NgnStorageService(){
        super();
        contentShareDir = "/sdcard/rds";
    }

    @Override
    public String getContentShareDir() {
        return contentShareDir;
    }

    @Override
    public String getCurrentDir()
    {
        if(NgnStringUtils.isNullOrEmpty(currentDir))
        {
            // Built on the first call and cached, so later calls return the same string.
            currentDir = String.format("/data/data/%s", RdsContext.getContext().getPackageName());
        }
        return currentDir;
    }

    @Override
    public Object readObject(String path, String name, Class<?> clazz) {
        Object result = null;
        FileReader fr = null;
        InputStreamReader inrInStream = null;
        try {
            File file = new File(path, name);
            if(file.exists()){
                fr = new FileReader(file);
                inrInStream = new InputStreamReader(new FileInputStream(file), "utf-8");
                StringBuffer stringBuffer = new StringBuffer();
                int ch = 0;
                while((ch=inrInStream.read())!=-1){
                    stringBuffer.append((char)ch);
                }
                String strResult = stringBuffer.toString();
                if(!NgnStringUtils.isNullOrEmpty(strResult))
                {
                    // fastjson maps the JSON into clazz, and the caller must cast the Object it
                    // gets back.
                    result = JSON.parseObject(strResult, clazz);
                }
            }
        }  catch (IOException e) {
            e.printStackTrace();

        } finally {
            NgnFileUtil.closeQuietly(fr);
            NgnFileUtil.closeQuietly(inrInStream);
        }
        return result;
    }

    @Override
    public void saveObject(String path, String name, Object t) {

        BufferedWriter inputStream = null;
        try {
            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }

            File file = new File(dir,name);
            if(file.exists()){
                file.delete();
            }

            file.createNewFile();

            inputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
            inputStream.write(JSON.toJSONString(t));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter flushes it, so the JSON reaches the file only at this
            // point.
            NgnFileUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        Log.d(TAG, "stopping...");
        return true;
    }
}
