// Stand-in for the Baidu map SDK (not served): the description of something drawn on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
