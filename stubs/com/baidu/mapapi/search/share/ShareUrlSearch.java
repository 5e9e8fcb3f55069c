// Stand-in for the Baidu map SDK (not served): short-link requests; with no link service every request answers with no result.
package com.baidu.mapapi.search.share;

import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {
    private OnGetShareUrlResultListener listener;

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ShareUrlResult result = new ShareUrlResult();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetLocationShareUrlResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
