// Stand-in for a sibling of the kept com/baidu/location/e/e.java that exists nowhere: the plainest form e.java compiles against.
package com.baidu.location.e;

class f implements Runnable {
    f(e task, String url, boolean flag) {
    }

    @Override
    public void run() {
    }
}
