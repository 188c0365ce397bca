/*
 * Keeps the Activity and the result listener given at construction and hands both to
 * PictureSelector each time getImage opens the gallery, limited to images.
 */
package com.syvotec.huoqing.tools;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.listener.OnResultCallbackListener;

/**
 * 文件选择：打开相册选择图片，结果交给构造时传入的回调
 */
public class FilesSelector {

    private final Activity activity;
    private final OnResultCallbackListener listener;

    public FilesSelector(Activity activity, OnResultCallbackListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // 选择图片，最多 max 张
    @SuppressWarnings("unchecked")
    public void getImage(int max) {
        // Each call starts a new gallery pick, and results always go to the same listener, so one
        // FilesSelector serves repeated picks with one callback.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(max)
                .forResult(listener);
    }
}
