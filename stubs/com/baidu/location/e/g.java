// Stand-in for a sibling of the kept com/baidu/location/e/e.java that exists nowhere: the plainest form e.java compiles against.
package com.baidu.location.e;

class g extends Thread {
    g(e task, String url) {
    }
}
