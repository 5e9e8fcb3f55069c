// Stand-in for the uni-app host SDK (not served): the checked error of module registration.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
