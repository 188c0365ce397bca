// Stand-in for PictureSelector's LocalMedia: one picked file; the stand-in picker neither crops nor compresses, so the path is the file itself.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /** Absolute path of the picked file. */
    public String getPath() {
        return path;
    }
}
