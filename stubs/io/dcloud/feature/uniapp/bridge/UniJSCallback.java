// Stand-in for the uni-app host SDK (not served): hands a result back to the JS caller.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
