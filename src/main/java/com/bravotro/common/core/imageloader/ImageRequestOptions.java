/*
 * Holds the basic request parameters shared by the loader strategies: a url, a target ImageView,
 * and error and placeholder resource ids, each with a setter that returns this for chaining.
 */
package com.bravotro.common.core.imageloader;

import android.widget.ImageView;

/**
 * <p>描述：图片加载参数</p>
 */
public class ImageRequestOptions {
    protected String url;//链接
    protected ImageView imageView;
    protected int errorPic;
    protected int placeholder;//占位图

    public int getErrorPic() {
        return errorPic;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Setters return the base type, so chaining one on an ImageConfigImpl yields an
     * ImageRequestOptions reference.
     */
    public ImageRequestOptions setErrorPic(int errorPic) {
        this.errorPic = errorPic;
        return this;
    }

    public ImageRequestOptions setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public ImageRequestOptions setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequestOptions setUrl(String url) {
        this.url = url;
        return this;
    }
}
