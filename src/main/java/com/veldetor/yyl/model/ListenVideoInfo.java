/*
 * One playback link, exposed both as a public field and through a getter and setter that read and
 * write that same field.
 */
package com.veldetor.yyl.model;

import java.io.Serializable;

/**
 * 功能描述:视频播放的链接
 */
public class ListenVideoInfo implements Serializable {
    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    /**
     * Public, so it can be assigned directly without the setter.
     */
    public String android;
}
