/*
 * Serializable holder for one saved picture, so it can travel as an Intent extra; PictureLoader
 * sets uri on Android 10+ and path plus lastModified before.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.bean;

import java.io.Serializable;

public class Picture implements Serializable {
    private String uri;
    private String path;
    /**
     * Milliseconds from File.lastModified, used to sort newest first.
     */
    private long lastModified;

    public long getLastModified() {
        return lastModified;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
