package com.bravotro.common.core.utils;

import android.os.Looper;

import com.bravotro.common.core.model.NgnResult;

public abstract class NgnCallbackFunc<T> {

    /**
     * Callback when action success
     * @param t returns Data
     * @param params returns extra params
     */
    public abstract void onSuccess(T t, Object[]... params);

    /**
     * Callback when errors occur
     */
    public void onError(NgnResult ret){
        // A null result shows nothing.
        if(null != ret) {
            // Toasts are shown on the main thread. Calls from other threads are posted there.
            if(Looper.getMainLooper().equals(Looper.myLooper())){
                NgnToastUtil.show(ret.getMessage());
            }else {
                NgnThreadTask.executeOnMainThread(()-> showErrorToast(ret));
            }
        }
    }

    private static void showErrorToast(NgnResult ret){
        NgnToastUtil.show(ret.getMessage());
    }

    /**
     * Callback when action handling
     */
    public void onProcess(String result){

    }
}
