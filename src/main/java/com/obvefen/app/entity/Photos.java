/*
 * Holds two independent strings, a path and a photo URI, with plain getters and setters and no
 * checks.
 */
package com.obvefen.app.entity;

public class Photos {
    private String Path;
    private String photoUri;
    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoUri() {
        return photoUri;
    }
}
