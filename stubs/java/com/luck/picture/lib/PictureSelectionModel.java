// Stand-in for PictureSelector's PictureSelectionModel: the picker's settings; forResult opens PictureSelectorActivity.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public class PictureSelectionModel {

    private final Activity activity;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        // Like the real library, the listener is held statically while the picker is open.
        PictureSelectorActivity.listener = listener;
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MAX_SELECT_NUM, maxSelectNum));
    }
}
