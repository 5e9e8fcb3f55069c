package com.bravotro.common.core.imageloader;

/**
 * <p>描述：加载图片过程中的监听</p>
 */
public interface ImageRequestListener {
    /**
     * 加载失败时
     * @param e Request请求的异常
     */
    boolean onLoadFailed(Exception e);

    /**
     * 加载完成时
     */
    boolean onLoadCompleted(int loadTarget);
}
