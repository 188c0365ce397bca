// Stand-in for PictureSelector's PictureMimeType: the kind of media the picker offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
